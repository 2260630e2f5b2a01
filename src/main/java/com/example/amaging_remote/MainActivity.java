package com.example.amaging_remote;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.MethodChannel;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import app.dispatch.TaskRunnable;

import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import input.EventFilter;
import input.InputHost;

import app.pelritec.video.BoundedFrameQueue;
import app.pelritec.video.ClipboardHandler;
import app.pelritec.video.PelriTecDecoder;
import app.pelritec.video.OpusPlayback;
import app.pelritec.video.PlaybackTask;
import app.pelritec.video.MethodCallRouter;

import app.bridge.SignInPlugin;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;

// Forwards mouse and keyboard input to the remote side while remote input is active.
public final class MainActivity extends FlutterActivity implements InputHost {

    public static final int DEFAULT_VALUE = 0;
    public static final String MEDIA_MODE_CHANNEL = "amaging_remote/media_mode";
    public static final String KEEP_SCREEN_ON_CHANNEL = "amaging_remote/keep_screen_on";
    public static final String REMOTE_INPUT_CHANNEL = "amaging_remote/remote_input";
    public PelriTecDecoder inputSource;
    /**
     * When null, events are still consumed and counted, but nothing is sent.
     */
    public MethodChannel channel;
    /**
     * Relative and absolute moves share this counter. Like the other counters, it only throttles
     * logging.
     */
    public int motionEventCount = 0;
    public int scrollEventCount = 0;
    public int buttonEventCount = 0;
    public int languageKeyCount = 0;
    public ClipboardHandler sink;

    /**
     * Gates every forwarding path. When false, events go straight to the filters and then to the
     * default dispatch.
     */
    public boolean remoteActive;
    public OpusPlayback connection;

    public EventFilter  keyFilter;

    public EventFilter  motionFilter;

    public View view;

    /**
     * Order matters: relative motion (API 26+) is tried first, then absolute moves, button
     * press/release, scroll, and finally the motion filter. Returning true consumes the event.
     */
    @Override
    public final boolean dispatchGenericMotionEvent(MotionEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        Integer num;
        // Applies to hover move (7) or move (2). A zero relative delta falls through, so the same
        // event can still be sent as an absolute position.
        if (this.remoteActive && Build.VERSION.SDK_INT >= 26 && (event.getActionMasked() == 7 || event
                .getActionMasked() == 2)) {
            // These are AXIS_RELATIVE_X and AXIS_RELATIVE_Y.
            float relativeX = event.getAxisValue(27);
            float relativeY = event.getAxisValue(28);
            if (relativeX != 0.0f || relativeY != 0.0f) {
                MethodChannel channel = this.channel;
                if (channel != null) {
                    channel.invokeMethod("mouseMoveRelative", MapsKt.mapOf(
                            new Pair[]{new Pair("deltaX", Double.valueOf(relativeX)), new
                                    Pair("deltaY", Double.valueOf(relativeY)), new Pair
                                    ("deviceId", Integer.valueOf(event.getDeviceId()))}), null);
                }
                this.motionEventCount++;
                // Logs the first 3 moves and then every 500th, e.g. the 500th and the 1000th.
                if (this.motionEventCount <= 3 || this.motionEventCount % 500 == 0) {
                    Log.i("AmagingRemoteInput",
                            "Forwarding Android relative mouse dx=" + relativeX + " dy=" + relativeY);
                }
                return true;
            }
        }
        // Absolute positions are sent for every hover move, and for a move only when it comes from
        // a mouse source or a mouse tool. Anything else goes on to the checks below.
        if (!this.remoteActive || (event.getActionMasked() != 7 && (event
                .getActionMasked() != 2 || (!event.isFromSource(InputDevice.SOURCE_MOUSE) && event
                .getToolType(0) != 3)))) {
            if (this.remoteActive && (event.getActionMasked() == 11 || event.getActionMasked() == 12)) {
                // Maps secondary to 1, tertiary to 2, back to 3 and forward to 4. The primary
                // button and any other button get null and fall through to scroll and the filter.
                int actionButton = event.getActionButton();
                if (actionButton != 2) {
                    if (actionButton != 4) {
                        if (actionButton != 8) {
                            num = actionButton != 16 ? null : 4;
                        } else {
                            num = 3;
                        }
                    } else {
                        num = 2;
                    }
                } else {
                    num = 1;
                }
                if (num != null) {
                    // Press (11) sends pressed=true and release (12) sends pressed=false.
                    sendMouseButton(num, event.getActionMasked() == 11, event.getDeviceId(), "motion");
                    return true;
                }
            }
            if (this.remoteActive && event.getActionMasked() == 8) {
                float horizontalScroll = event.getAxisValue(10);
                float verticalScroll = event.getAxisValue(9);
                if (horizontalScroll != 0.0f || verticalScroll != 0.0f) {
                    // Scaled by 100 with the vertical axis inverted, so one notch up (vscroll 1.0)
                    // becomes deltaY -100.0.
                    double deltaX = horizontalScroll * 100.0d;
                    double deltaY = (-verticalScroll) * 100.0d;
                    MethodChannel channel = this.channel;
                    if (channel != null) {
                        channel.invokeMethod("mouseScroll", MapsKt.mapOf(
                                new Pair[]{new Pair("deltaX", Double.valueOf(deltaX)), new
                                        Pair("deltaY", Double.valueOf(deltaY)), new Pair
                                        ("deviceId", Integer.valueOf(event.getDeviceId()))}), null);
                    }
                    this.scrollEventCount++;
                    // Logs the first 3 scrolls and then every 100th.
                    if (this.scrollEventCount <= 3 || this.scrollEventCount % 100 == 0) {
                        Log.i("AmagingRemoteInput",
                                "Forwarding Android mouse scroll dx=" + deltaX + " dy=" + deltaY);
                    }
                    return true;
                }
            }
            EventFilter eventFilter = this.motionFilter;
            // If the filter returns true the event is consumed. Otherwise the default dispatch
            // handles it.
            if (eventFilter == null || !((Boolean) eventFilter.filter(event)).booleanValue()) {
                return super.dispatchGenericMotionEvent(event);
            }
            return true;
        }
        MethodChannel channel = this.channel;
        if (channel != null) {
            channel.invokeMethod("mouseMoveAbsolute", MapsKt.mapOf(
                    new Pair[]{new Pair("x", Double.valueOf(event.getX())), new Pair
                            ("y", Double.valueOf(event.getY())), new Pair("deviceId", Integer.valueOf
                            (event.getDeviceId()))}), null);
        }
        this.motionEventCount++;
        if (this.motionEventCount <= 3 || this.motionEventCount % 500 == 0) {
            Log.i("AmagingRemoteInput",
                    "Forwarding Android absolute mouse x=" + event.getX() + " y=" + event.getY());
        }
        return true;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        // The back key becomes mouse button 1, the number also used for the secondary button. Only
        // down (0) and up (1) actions are sent.
        if (this.remoteActive && event.getKeyCode() == 4 && (event.getAction() == 0 || event.getAction() == 1)) {
            sendMouseButton(1, event.getAction() == 0, event.getDeviceId(), "back-key");
            return true;
        }
        if (this.remoteActive && (event.getAction() == 0 || event.getAction() == 1)) {
            // Key code 204 or scan code 122 marks the language-switch key.
            boolean isRegularKey = (event.getKeyCode() == 204 || event.getScanCode() == 122) ? false : true;
            // The key code ranges checked are digits 7-16, letters 29-54, F1-F12 131-142 and
            // numpad 144-161, plus the listed codes. Keys outside them, or from a gamepad or
            // joystick source, fall through to the key filter.
            int keyCode = event.getKeyCode();
            // The language-switch key is always forwarded; other keys only when they are keyboard keys
            // that do not come from a gamepad or joystick.
            if (!isRegularKey || (!((event.getSource() & 0x401) == 1025 || (event.getSource() & 0x1000010) == 16777232) && ((7 <= keyCode && keyCode < 17) || ((29 <= keyCode && keyCode < 55) || ((131 <= keyCode && keyCode < 143) || ((144 <= keyCode && keyCode < 162) || CollectionsKt.listOf(new Integer[]{19, 20, 21, 22, 92, 93, 122, 123, 124, 55, 56, 57, 58, 59, 60, 61, 62, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 111, 112, 113, 114, 115, 116, 117, 118, 120, 121, 143, 159, 204}).contains(Integer.valueOf(keyCode)))))))) {
                if (!isRegularKey) {
                    // The language-switch key is sent as a single tap on release.
                    this.languageKeyCount++;
                    if (this.languageKeyCount <= 6 || this.languageKeyCount % 100 == 0) {
                        Log.i("AmagingRemoteInput",
                                "Forwarding Android language switch action=" + event.getAction() + " keyCode="
                                + event.getKeyCode() + " scanCode=" + event.getScanCode());
                    }
                    // The press is consumed but not sent, so holding the key gives one tap. The
                    // tap always carries key code 204, even when only the scan code matched.
                    if (event.getAction() == 1) {
                        MethodChannel channel = this.channel;
                        if (channel != null) {
                            channel.invokeMethod("keyTap", MapsKt.mapOf(
                                    new Pair[]{new Pair("androidKeyCode", 204), new
                                            Pair("androidScanCode", Integer.valueOf(event.getScanCode
                                            ())), new Pair("deviceId", Integer.valueOf(event.getDeviceId
                                            ()))}), null);
                        }
                    }
                    return true;
                }
                MethodChannel channel = this.channel;
                if (channel != null) {
                    // Press and release go out as separate events. repeatCount lets the receiver
                    // tell auto-repeat presses apart.
                    channel.invokeMethod("keyEvent", MapsKt.mapOf(
                            new Pair[]{new Pair("androidKeyCode", Integer.valueOf(event.getKeyCode
                                    ())), new Pair("androidScanCode", Integer.valueOf(event.getScanCode())),
                                    new Pair("pressed", Boolean.valueOf(event.getAction() == 0)),
                                    new Pair("repeatCount", Integer.valueOf(event.getRepeatCount())),
                                    new Pair("deviceId", Integer.valueOf(event.getDeviceId()))}),
                            null);
                }
                return true;
            }
        }
        EventFilter eventFilter = this.keyFilter;
        if (eventFilter == null || !((Boolean) eventFilter.filter(event)).booleanValue()) {
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    /**
     * Sends one button state change. The origin appears only in the log.
     */
    public final void sendMouseButton(int button, boolean active, int deviceId, String origin) {
        MethodChannel channel = this.channel;
        if (channel != null) {
            channel.invokeMethod("mouseButton", MapsKt.mapOf(
                    new Pair[]{new Pair("button", Integer.valueOf(button)), new Pair("pressed", Boolean.valueOf
                            (active)), new Pair("deviceId", Integer.valueOf(deviceId))}), null);
        }
        this.buttonEventCount++;
        // Logs the first 6 button events and then every 100th.
        if (this.buttonEventCount <= 6 || this.buttonEventCount % 100 == 0) {
            Log.i("AmagingRemoteInput",
                    "Forwarding Android mouse button=" + button + " pressed=" + active + " origin=" + origin);
        }
    }

    /**
     * Pointer capture is available only from API 26, so below that this does nothing. The request
     * is posted to the decor view's queue rather than run inline.
     */
    public final void requestPointerCapture() {
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        getWindow().getDecorView().post(new TaskRunnable(15, this));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Volume keys control the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public final void onStart() {
        super.onStart();
        OpusPlayback channel = this.connection;
        if (channel == null || channel.closed || !channel.backgrounded) {
            return;
        }
        channel.backgrounded = false;
        BoundedFrameQueue inputSource = channel.packetQueue;
        if (inputSource != null) {
            // The flag is changed under the queue's lock and is left alone once the queue is
            // closed.
            synchronized (inputSource) {
                if (!inputSource.closed) {
                    inputSource.cleared = false;
                }
            }
        }
    }

    @Override
    public final void onStop() {
        OpusPlayback channel = this.connection;
        if (channel != null && !channel.closed && !channel.backgrounded) {
            channel.backgrounded = true;
            BoundedFrameQueue inputSource = channel.packetQueue;
            // Frames removed by the drain count as overflow, e.g. draining 12 adds 12 to
            // overflowCount.
            int drain = inputSource != null ? inputSource.drain() : 0;
            if (drain > 0) {
                channel.overflowCount.addAndGet(drain);
            }
            channel.playbackHandler.post(new PlaybackTask(channel, 1));
        }
        super.onStop();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && this.remoteActive) {
            requestPointerCapture();
        }
    }

    /**
     * The decoder, the audio playback and the clipboard handler serve their own channels; the
     * media-mode, keep-screen-on and remote-input channels go to MethodCallRouter, and input events
     * go to the Dart side on the remote-input channel.
     */
    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        BinaryMessenger messenger = flutterEngine.getDartExecutor().getBinaryMessenger();
        this.inputSource = new PelriTecDecoder(flutterEngine);
        this.connection = new OpusPlayback(flutterEngine);
        this.sink = new ClipboardHandler(flutterEngine, this);
        new MethodChannel(messenger, MEDIA_MODE_CHANNEL).setMethodCallHandler(new MethodCallRouter(this, 0));
        new MethodChannel(messenger, KEEP_SCREEN_ON_CHANNEL).setMethodCallHandler(new MethodCallRouter(this, 1));
        this.channel = new MethodChannel(messenger, REMOTE_INPUT_CHANNEL);
        this.channel.setMethodCallHandler(new MethodCallRouter(this, 2));
        flutterEngine.getPlugins().add(new SignInPlugin());
    }

    @Override
    public void cleanUpFlutterEngine(FlutterEngine flutterEngine) {
        BinaryMessenger messenger = flutterEngine.getDartExecutor().getBinaryMessenger();
        new MethodChannel(messenger, MEDIA_MODE_CHANNEL).setMethodCallHandler(null);
        new MethodChannel(messenger, KEEP_SCREEN_ON_CHANNEL).setMethodCallHandler(null);
        new MethodChannel(messenger, REMOTE_INPUT_CHANNEL).setMethodCallHandler(null);
        this.channel = null;
        this.inputSource.close();
        this.connection.close();
        this.sink.close();
        super.cleanUpFlutterEngine(flutterEngine);
    }


}
