/*
 * Exercises PelriTecDecoder through the "amaging_remote/pelritec_video" channel, with hardware
 * H.264 and H.265 decoders registered in Robolectric's codec list. Frames go in as submit maps of
 * codec, frameIndex, timestamp, keyframe flag and start-code-framed NAL bytes. The tests check the
 * per-frame report, the texture size read from parameter sets, the frame counter and the
 * firstFrameRendered message sent back to Dart, which setUp captures in toDart. Further tests
 * cover losing the surface after a background memory trim, error codes, decoder ranking and RBSP
 * unescaping in NalUtils.
 */
package app.pelritec.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.ComponentCallbacks2;
import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import android.view.Surface;

import com.example.amaging_remote.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodecList;

@RunWith(RobolectricTestRunner.class)
public class PelriTecDecoderTest {
    private static final String VIDEO = "amaging_remote/pelritec_video";
    /** Access unit delimiter behind a 4-byte start code, then parameter sets behind 3-byte ones. */
    private static final String AUD = "0000000109f0000001";
    private static final String SLICES = "00000168ce3c8000000165888400217f";
    private static final String SPS_720P = "6742001fda014016e4";

    private final List<String> toDart = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private DartExecutor dart;

    private static MediaCodecInfo decoder(String name, String mime, int width, int height, boolean hardware, boolean adaptive) {
        MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);
        // Sizes are checked in whole 16x16 blocks.
        format.setString("size-range", "16x16-" + width + "x" + (height + 15) / 16 * 16);
        format.setFeatureEnabled("adaptive-playback", adaptive);
        CodecProfileLevel level = new CodecProfileLevel();
        level.profile = 1; // Baseline (AVC) or Main (HEVC)
        level.level = CodecProfileLevel.AVCLevel52; // the same value as HEVCMainTierLevel51
        return MediaCodecInfoBuilder.newBuilder().setName(name).setIsHardwareAccelerated(hardware)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface})
                        .setProfileLevels(new CodecProfileLevel[] {level}).build())
                .build();
    }

    @Before
    public void setUp() {
        ShadowMediaCodecList.addCodec(decoder("c2.vendor.avc.decoder", "video/avc", 1920, 1080, true, false));
        ShadowMediaCodecList.addCodec(decoder("c2.vendor.hevc.decoder", "video/hevc", 1920, 1080, true, false));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        dart = activity.getFlutterEngine().getDartExecutor();
        // Messages from the app to Dart are recorded as "channel method arguments" strings instead
        // of being delivered.
        dart.dartSide = (channel, call, callback) -> toDart.add(channel + " " + call.method + " " + call.arguments);
    }

    static void await(BooleanSupplier condition) {
        // Up to 500 rounds of 10 ms, about five seconds, before the final assertion fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Plays the Dart side: an error answers its code. */
    private Object call(String method, Object arguments) {
        // reply[1] records that some answer came, so a null success or a notImplemented still ends
        // the wait; notImplemented leaves reply[0] null.
        Object[] reply = {null, null};
        dart.callFromDart(VIDEO, new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply[0] = result;
                reply[1] = true;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply[0] = errorCode;
                reply[1] = true;
            }

            @Override
            public void notImplemented() {
                reply[1] = true;
            }
        });
        await(() -> reply[1] != null);
        return reply[0];
    }

    private Object submit(String codec, String hex, boolean keyframe, long index) {
        // timestamp is 90 times the frame index, so frame 2 carries 180.
        Map<String, Object> frame = new HashMap<>(Map.of("codec", codec, "frameIndex", index, "timestamp", 90L * index,
                "isKeyframe", keyframe));
        frame.put("data", HexFormat.of().parseHex(hex));
        return call("submit", frame);
    }

    private Object initialize() {
        return call("initialize", Map.of("width", 1920, "height", 1080));
    }

    @Test
    public void decodesFramesThroughTheChannel() {
        Map<?, ?> session = (Map<?, ?>) initialize();
        // Both registered decoders cover 1920x1080, so both codecs are offered; submit below also
        // accepts the name H264 in upper case.
        assertEquals(List.of("h264", "h265"), session.get("codecs"));
        assertEquals(true, session.get("dynamicResolutionEnabled"));
        for (long index = 0; index < 3; index++) {
            // Only frame 0 carries the delimiter, parameter sets and slices; frames 1 and 2 are
            // single NAL units with no parameter sets.
            Map<?, ?> report = (Map<?, ?>) submit("H264", index == 0 ? AUD + SPS_720P + SLICES : "00000001419a2211", index == 0, index);
            assertEquals(index, report.get("frameIndex"));
        }
        PelriTecDecoder decoder = activity.videoDecoder;
        // The texture takes the SPS picture size of 1280x720, not the 1920x1080 passed to
        // initialize.
        assertEquals(1280, decoder.surfaceProducer.getWidth());
        assertEquals(720, decoder.surfaceProducer.getHeight());
        // firstFrameRendered is sent once, with the picture size, after decoded frames reach the
        // counter.
        await(() -> decoder.frameCounter.frameCount == 3 && !toDart.isEmpty());
        assertEquals(List.of(VIDEO + " firstFrameRendered {width=1280, height=720}"), toDart);
        assertEquals(null, call("dispose", null));
    }

    @Test
    public void takesANewSurfaceAfterAMemoryTrimInTheBackground() {
        initialize();
        submit("h264", AUD + SPS_720P + SLICES, true, 0);
        submit("h264", "00000001419a2211", false, 1);
        PelriTecDecoder decoder = activity.videoDecoder;
        await(() -> decoder.frameCounter.frameCount == 2);
        Surface before = decoder.outputSurface;

        controller.pause().stop();
        // With the activity stopped, a background trim takes the output surface away. Until a new
        // surface arrives, submit answers framePublished false and requiresKeyframe true, and
        // nothing more is rendered.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
        Map<?, ?> meanwhile = (Map<?, ?>) submit("h264", "00000001419a2211", false, 2);
        assertEquals(false, meanwhile.get("framePublished"));
        assertEquals(true, meanwhile.get("requiresKeyframe"));
        assertEquals(2, decoder.frameCounter.frameCount);

        controller.start().resume();
        // Resuming hands the decoder a different Surface, and only a new keyframe with parameter
        // sets renders again.
        await(() -> decoder.outputSurface != null);
        assertNotSame(before, decoder.outputSurface);
        submit("h264", AUD + SPS_720P + SLICES, true, 3);
        await(() -> decoder.frameCounter.frameCount == 3);
    }

    private String textureAfterKeyframe(String codec, String parameterSets) {
        initialize();
        submit(codec, AUD + parameterSets + SLICES, true, 0);
        // The size is read before dispose, so the next call of this helper can initialize a fresh
        // session.
        String size = activity.videoDecoder.surfaceProducer.getWidth() + "x" + activity.videoDecoder.surfaceProducer.getHeight();
        call("dispose", null);
        return size;
    }

    @Test
    public void readsThePictureSizeWithCropping() {
        // H.264 High: 86x48 macroblocks less a right crop of 5 chroma units.
        assertEquals("1366x768", textureAfterKeyframe("h264", "6764001facb402b030f368"));
        // H.265: 1280x736 less a bottom conformance window of 8, behind emulation prevention bytes.
        assertEquals("1280x720", textureAfterKeyframe("h265", "42010101600000030090000003000003005da00280802e1f13c0"));
    }

    @Test
    public void answersErrorCodes() {
        assertEquals("not_initialized", submit("h264", AUD + SPS_720P + SLICES, true, 0));
        assertEquals("invalid_dimensions", call("initialize", Map.of("width", 0, "height", 1080)));
        initialize();
        assertEquals("already_initialized", initialize());
        assertEquals("invalid_access_unit", submit("h264", "", true, 0));
        // A negative frameIndex fails as invalid_frame even on an otherwise acceptable keyframe.
        assertEquals("invalid_frame", submit("h264", AUD, true, -1));
        assertEquals("unsupported_codec", submit("vp9", AUD, true, 0));
        // 240x135 macroblocks: 3840x2160, over the initialized 1920x1080.
        assertEquals("unsupported_resolution", submit("h264", AUD + "6742001fda00f0010f90" + SLICES, true, 0));
    }

    @Test
    public void ranksHardwareThenAdaptiveDecoders() {
        ShadowMediaCodecList.reset();
        ShadowMediaCodecList.addCodec(decoder("small.hw.adaptive", "video/avc", 1280, 720, true, true));
        ShadowMediaCodecList.addCodec(decoder("sw.adaptive", "video/avc", 1920, 1080, false, true));
        ShadowMediaCodecList.addCodec(decoder("hw", "video/avc", 1920, 1080, true, false));
        // hw.adaptive beats hw by adaptive playback and beats sw.adaptive by hardware.
        // small.hw.adaptive drops out because 1920x1080 is beyond its 1280x720 range.
        ShadowMediaCodecList.addCodec(decoder("hw.adaptive", "video/avc", 1920, 1080, true, true));
        Map<String, DecoderChoice> best = PelriTecDecoder.findDecodersForSize(1920, 1080);
        // After the reset no HEVC decoder is registered, so only h264 is keyed.
        assertEquals(List.of("h264"), List.copyOf(best.keySet()));
        assertEquals("hw.adaptive", best.get("h264").name);
    }

    @Test
    public void removesEmulationPrevention() {
        HexFormat hex = HexFormat.of();
        // Bytes 1 to 10 are read, and a 03 is dropped only right after two zero bytes. 00 00 03 01
        // keeps 00 00 01, and a single zero before 03 keeps that 03. Of the closing 00 00 03 03,
        // only the first 03 goes, because the zero run restarts after it.
        assertEquals("0000010003000003", hex.formatHex(NalUtils.unescapeRbsp(hex.parseHex("ff000003010003000003030a"), 1, 11)));
        // The range 2 to 5 runs past the four-byte array, and the answer is an empty array rather
        // than an exception.
        assertEquals(0, NalUtils.unescapeRbsp(new byte[4], 2, 5).length);
    }
}
