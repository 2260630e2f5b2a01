/*
 * Drives OpusPlayback through the "amaging_remote/pelritec_audio" channel of a started
 * MainActivity, with an Opus decoder registered in Robolectric's MediaCodec shadow. Calls follow
 * the session order initialize, submit, stats and dispose. Replies arrive from other threads, so
 * each call polls with await while idling the main looper. The tests cover the format check,
 * packet checks on size and frame count, the bounded queue that drops its oldest packet,
 * suspension while the activity is stopped, decoder output and AudioTrack failures, and when a new
 * initialize is allowed.
 */
package app.pelritec.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;
import android.media.MediaCodec;
import android.os.SystemClock;

import com.example.amaging_remote.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;

@RunWith(RobolectricTestRunner.class)
public class OpusPlaybackTest {
    private static final String AUDIO = "amaging_remote/pelritec_audio";
    private static final byte[] PACKET = {(byte) 0xFC, 1, 2, 3};

    /** One answer of the app: the value, or the error code. */
    static final class Reply implements MethodChannel.Result {
        /**
         * The fields are volatile because the reply is written on another thread while await polls
         * them.
         */
        volatile boolean done;
        volatile Object value;
        volatile String code;

        @Override public void success(Object result) { value = result; done = true; }
        @Override public void error(String errorCode, String message, Object details) { code = errorCode; done = true; }
        @Override public void notImplemented() { code = "notImplemented"; done = true; }
    }

    private ActivityController<MainActivity> controller;
    private OpusPlayback playback;

    /** The phone's Opus decoder: one 20 ms stereo frame of PCM (3840 bytes) per packet. */
    private static void addDecoder(int outputBytes) {
        // Every packet fed to this decoder comes out as outputBytes zero bytes of PCM.
        ShadowMediaCodec.addDecoder("audio/opus", new ShadowMediaCodec.CodecConfig(16384, outputBytes,
                (in, out) -> out.put(new byte[outputBytes])));
    }

    @Before
    public void setUp() {
        addDecoder(3840);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        playback = controller.get().audioPlayback;
    }

    private static void await(BooleanSupplier condition) {
        long end = SystemClock.uptimeMillis() + 5000;
        // Idles the main looper and sleeps 5 ms between checks, so main-thread posts and
        // background threads both make progress.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", SystemClock.uptimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    private Reply call(String method, Object arguments) {
        Reply reply = new Reply();
        controller.get().getFlutterEngine().getDartExecutor().callFromDart(AUDIO, new MethodCall(method, arguments), reply);
        await(() -> reply.done);
        return reply;
    }

    private Reply initialize(int maxQueuedPackets) {
        // 960 samples at 48000 Hz make 20 ms, and 960 samples times 2 channels times 2 bytes give
        // the 3840 PCM bytes the decoder produces.
        return call("initialize", Map.of("sampleRate", 48000, "channels", 2, "frameSamples", 960, "maxQueuedPackets", maxQueuedPackets));
    }

    /** "ok" for an accepted packet, else the error code. */
    private String submit(byte[] data) {
        Reply reply = call("submit", Map.of("data", data));
        return reply.code == null ? "ok" : reply.code;
    }

    private long stat(String key) {
        // Counters in the stats map come back as Long, not Integer.
        return (Long) ((Map<?, ?>) call("stats", null).value).get(key);
    }

    @Test
    public void playsOpusPacketsAndSuspendsInTheBackground() {
        Map<?, ?> info = (Map<?, ?>) initialize(4).value;
        assertEquals(48000, info.get("sampleRate"));
        assertEquals(2, info.get("channels"));
        assertEquals(960, info.get("frameSamples"));
        assertEquals(4, info.get("maxQueuedPackets"));
        // 11520 bytes equals three 3840-byte PCM frames.
        assertTrue((Integer) info.get("audioTrackBufferBytes") >= 11520);

        for (int i = 0; i < 3; i++) assertEquals("ok", submit(PACKET));
        await(() -> stat("playedPackets") == 3);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, playback.audioTrack.getPlayState());
        assertEquals("invalid_opus_frame_size", submit(new byte[] {(byte) 0xFD, 1, 2}));

        // Stopping the activity suspends playback: submit answers app_backgrounded and stats
        // reports backgrounded until restart and resume.
        controller.pause().stop();
        assertEquals("app_backgrounded", submit(PACKET));
        assertEquals(Boolean.TRUE, ((Map<?, ?>) call("stats", null).value).get("backgrounded"));
        controller.restart().resume();
        assertEquals("ok", submit(PACKET));
        await(() -> stat("playedPackets") == 4);

        Reply dispose = call("dispose", null);
        assertTrue(dispose.done);
        assertNull(dispose.code);
        assertNull(dispose.value);
        // After dispose the session is gone, so a packet is refused as if initialize had never
        // been called.
        assertEquals("not_initialized", submit(PACKET));
    }

    @Test
    public void initializeAndSubmitFollowTheSessionState() {
        assertEquals("not_initialized", submit(PACKET));
        // A queue of 9 packets is refused, while 8 is accepted in onlyPacketsOf960SamplesPass; the
        // failed call leaves the state uninitialized, so the next initialize succeeds.
        assertEquals("invalid_audio_format", initialize(9).code);
        assertNull(initialize(1).code);
        assertEquals("already_initialized", initialize(1).code);
    }

    @Test
    public void onlyPacketsOf960SamplesPass() {
        initialize(8);
        assertEquals("ok", submit(new byte[] {(byte) 0x61, 1}));           // hybrid 480 x 2 (code 1)
        assertEquals("ok", submit(new byte[] {(byte) 0x08, 1}));           // SILK 20 ms
        assertEquals("invalid_opus_frame_size", submit(new byte[] {0x00})); // SILK 10 ms
        assertEquals("invalid_opus_packet", submit(new byte[0]));
        // 16385 bytes is one more than the decoder's 16384-byte input buffer.
        assertEquals("invalid_opus_packet", submit(new byte[16385]));
        assertEquals("invalid_opus_packet", submit(new byte[] {0x03}));       // code 3 without a count
        assertEquals("invalid_opus_packet", submit(new byte[] {0x03, 0}));    // code 3 with no frame
        assertEquals("invalid_opus_packet", submit(new byte[] {0x1B, 3}));    // 3 x 60 ms > 120 ms
    }

    @Test
    public void fullQueueDropsTheOldestAndStopDrainsIt() throws Exception {
        initialize(1);
        CountDownLatch gate = new CountDownLatch(1);
        // Blocks the playback handler's thread on the gate, so submitted packets stay queued
        // instead of being played.
        playback.playbackHandler.post(() -> { try { gate.await(); } catch (InterruptedException ignored) {} });
        assertEquals("ok", submit(PACKET));
        // With room for one packet, the second submit drops the queued one and says so in its
        // stats answer rather than failing.
        Map<?, ?> stats = (Map<?, ?>) call("submit", Map.of("data", PACKET)).value;
        assertEquals(Boolean.TRUE, stats.get("droppedOlderPacket"));
        assertEquals(1, stats.get("queuedPackets"));
        assertEquals(1L, stats.get("overflowPackets"));

        controller.pause().stop();
        // Stopping drains the queue, and the packet still waiting in it is counted as a second
        // overflow.
        assertEquals(2L, stat("overflowPackets"));
        gate.countDown();
        controller.restart().resume();
        assertEquals("ok", submit(PACKET));
        await(() -> stat("playedPackets") == 1);
        // The count stays at 2: the packet submitted after resume is played, not dropped.
        assertEquals(2L, stat("overflowPackets"));
    }

    @Test
    public void wrongPcmSizeStopsPlayback() {
        // Registers the Opus decoder again, now giving 100 bytes per packet instead of the 3840 a
        // frame needs. The wrong size sets playback.error, and later submits answer
        // audio_playback_failed.
        addDecoder(100);
        initialize(2);
        assertEquals("ok", submit(PACKET));
        await(() -> playback.error.get() != null);
        assertEquals("audio_playback_failed", submit(PACKET));
    }

    /** Counts the codecs that are released. */
    @Implements(MediaCodec.class)
    public static class CountingShadowMediaCodec extends ShadowMediaCodec {
        static int released;

        @Implementation
        protected void native_release() { released++; }
    }

    @Test
    @Config(shadows = CountingShadowMediaCodec.class)
    public void failedInitializeReportsAndAllowsAnotherOne() {
        // A minimum buffer size of 0 makes the AudioTrack setup fail after the codec exists, so
        // initialize answers audio_initialization_failed and releases that codec.
        ShadowAudioTrack.setMinBufferSize(0);
        CountingShadowMediaCodec.released = 0;
        assertEquals("audio_initialization_failed", initialize(4).code);
        assertEquals(1, CountingShadowMediaCodec.released);
        assertEquals("not_initialized", submit(PACKET));
        // With a usable buffer size, a second initialize succeeds, so the failed one left no
        // session behind.
        ShadowAudioTrack.setMinBufferSize(1024);
        assertEquals(4, ((Map<?, ?>) initialize(4).value).get("maxQueuedPackets"));
        assertEquals("ok", submit(PACKET));
    }
}
