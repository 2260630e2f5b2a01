/*
 * Drives MainActivity under Robolectric the way a Dart side would, then prints what happens. First
 * it registers an H.264 decoder with the shadow codec list and builds the activity. It then
 * replaces the executor's dartSide so that every call the app makes toward Dart is printed. After
 * that it sends calls on the video, audio, clipboard, media-mode, keep-screen-on, remote-input and
 * sign-in channels, in that order. Each call goes through call(), which turns the main looper
 * until a reply arrives and prints the reply through text(). The video decoder is registered
 * before the activity is built, and the Opus decoder just before audio initialize.
 */
package com.example.amaging_remote;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.view.KeyEvent;

import app.bridge.PlatformAuthorizationRequest;
import app.bridge.SignInApiRegistrar;

import com.google.android.gms.auth.api.identity.AuthorizationClient;
import com.google.android.gms.auth.api.identity.AuthorizationResult;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * The README's start: builds MainActivity under Robolectric and plays its Dart side. It calls each
 * channel once or twice and prints every reply and every call that the app makes to the Dart side.
 * Not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * Set in run() once the activity is built; call() reads it, so call() only works after that
     * point.
     */
    private DartExecutor dart;

    @Test
    public void run() {
        // What the phone holds: an H.264 decoder, and below an Opus decoder giving 20 ms of stereo PCM.
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 1920, 1080);
        // A single profile/level pair, High profile at level 5.1, which becomes the only pair the
        // registered decoder lists.
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel51;
        // Added before the activity is built, so every codec lookup after that point sees this
        // hardware-accelerated decoder with surface output.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.example.avc.decoder")
                .setIsHardwareAccelerated(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface})
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[] {level}).build())
                .build());

        // setup() takes the activity through its create and resume steps, so the Flutter engine
        // exists when getFlutterEngine() is read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor();
        // This lambda never invokes its callback, so each call the app makes toward Dart is only
        // printed and gets no answer.
        dart.dartSide = (channel, call, callback) ->
                System.out.println("  app -> dart  " + channel + " " + call.method + " " + call.arguments);

        String video = "amaging_remote/pelritec_video";
        // The size given here differs from the one the first frame's SPS carries.
        call(video, "initialize", Map.of("width", 1920, "height", 1080));
        HexFormat hex = HexFormat.of();
        // Three frames: index 0 is the keyframe, and indexes 1 and 2 are delta frames.
        for (int index = 0; index < 3; index++) {
            // The keyframe carries an SPS for 1280x720, then a PPS and an IDR slice.
            String data = index == 0 ? "00000001" + "6742001fda014016e4" + "00000168ce3c80" + "0000000165888400217f"
                    : "00000001419a2211";
            // timestamp grows by 16 667 per index, giving 0, 16 667 and 33 334. isKeyframe is true
            // only for index 0.
            Map<String, Object> frame = new HashMap<>(Map.of("codec", "h264", "frameIndex", index,
                    "timestamp", 16_667L * index, "isKeyframe", index == 0));
            // parseHex turns the hex text into raw bytes; text() later prints only their length.
            frame.put("data", hex.parseHex(data));
            call(video, "submit", frame);
        }
        // dispose with null arguments ends the video session before the audio calls start.
        call(video, "dispose", null);

        String audio = "amaging_remote/pelritec_audio";
        // The config gives 16384-byte input buffers and 3840-byte outputs. Every input decodes to
        // 3840 zero bytes, which is 960 samples × 2 channels × 2 bytes, matching frameSamples and
        // channels below.
        ShadowMediaCodec.addDecoder("audio/opus",
                new ShadowMediaCodec.CodecConfig(16384, 3840, (in, out) -> out.put(new byte[3840])));
        // maxQueuedPackets is 4, and the three submits that follow stay below that cap.
        call(audio, "initialize", Map.of("sampleRate", 48000, "channels", 2, "frameSamples", 960, "maxQueuedPackets", 4));
        for (int i = 0; i < 3; i++) {
            call(audio, "submit", Map.of("data", new byte[] {(byte) 0xFC, 1, 2, 3}));
        }
        // stats is asked after the three submits, so the reply shows what the session counted for
        // them.
        call(audio, "stats", null);
        call(audio, "dispose", null);

        String clipboard = "amaging/clipboard";
        call(clipboard, "writeText", Map.of("text", "hello"));
        // Reads back after writeText. Map.of() sends an empty argument map rather than null.
        call(clipboard, "readClipboard", Map.of());

        call(MainActivity.MEDIA_MODE_CHANNEL, "forceMediaMode", null);
        call(MainActivity.KEEP_SCREEN_ON_CHANNEL, "setEnabled", true);
        // Remote input is switched on before the two key events and off after them, so both events
        // are dispatched while it is active.
        call(MainActivity.REMOTE_INPUT_CHANNEL, "setActive", true);
        // Both events use the same uptime as down time and event time, with repeat count 0.
        long now = SystemClock.uptimeMillis();
        System.out.println("  (the A key is pressed and released)");
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0));
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A, 0));
        call(MainActivity.REMOTE_INPUT_CHANNEL, "setActive", false);

        // The sign-in stand-in is set to answer with a token.
        AuthorizationClient.answer = new AuthorizationResult("example-token", "example-code", List.of("email"), null);
        // Sent after the client's answer is set, so the reply printed here reflects that answer.
        call(SignInApiRegistrar.CHANNEL, "authorize", new PlatformAuthorizationRequest(List.of("email"), null, null, null));
    }

    /** Calls the app as the Dart side would, and prints the reply once it has come. */
    private void call(String channel, String method, Object arguments) {
        // The outgoing call is printed first, so each reply lines up under its call.
        System.out.println("dart -> app  " + channel + " " + method + " " + text(arguments));
        // A one-element array lets the anonymous Result flip the flag, because captured locals
        // must be effectively final.
        boolean[] done = {false};
        dart.callFromDart(channel, new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                System.out.println("  reply        " + text(result));
                done[0] = true;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                System.out.println("  error        " + errorCode + ": " + errorMessage);
                done[0] = true;
            }

            @Override
            public void notImplemented() {
                System.out.println("  not implemented");
                done[0] = true;
            }
        });
        // Turns the main looper up to 300 times, 10 ms apart (about 3 s at most), and stops as
        // soon as any of the three Result methods has run. A call that never replies simply falls
        // through after the last turn.
        for (int i = 0; i < 300 && !done[0]; i++) {
            ShadowLooper.idleMainLooper();
            pause();
        }
        // Calls to the Dart side that follow the reply (the first rendered frame) come through too.
        for (int i = 0; i < 10; i++) {
            // Ten more turns (about 100 ms) run whatever happened, so calls the app posts after
            // replying print under this call rather than the next.
            ShadowLooper.idleMainLooper();
            pause();
        }
    }

    /**
     * Sleeps 10 ms between looper turns, giving work done off the main thread time to post back to
     * it.
     */
    private static void pause() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // Restores the interrupt flag rather than dropping it; the loop keeps going, but the
            // thread stays marked as interrupted.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Renders values for printing. Byte arrays show as their length, maps are printed entry by
     * entry with values recursed, object arrays go through Arrays.toString, and anything else,
     * null included, goes through String.valueOf.
     */
    private static String text(Object value) {
        if (value instanceof byte[]) {
            return ((byte[]) value).length + " bytes";
        }
        if (value instanceof Map) {
            StringBuilder text = new StringBuilder("{");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // The builder starts as "{", so length > 1 only after the first entry, which puts
                // a comma between entries, e.g. {a=1, b=2}.
                text.append(text.length() > 1 ? ", " : "").append(entry.getKey()).append('=').append(text(entry.getValue()));
            }
            return text.append('}').toString();
        }
        return value instanceof Object[] ? Arrays.toString((Object[]) value) : String.valueOf(value);
    }
}
