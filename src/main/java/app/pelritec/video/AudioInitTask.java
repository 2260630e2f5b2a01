/*
 * Runs audio initialization in two hops. The phase-0 task calls OpusPlayback.configure and then
 * posts a phase-1 copy of itself to the main handler, which answers the Flutter call. If configure
 * fails, the decoder is released, the packet queue closed and an InitFailureTask posted instead.
 * Before marking playback ready, phase 1 checks that it was not closed, aborted or restarted
 * since; a restart shows up as a change from the generation captured when the task was made.
 */
package app.pelritec.video;

import io.flutter.plugin.common.MethodChannel;
import kotlin.Pair;
import kotlin.collections.MapsKt;

import android.os.Handler;
import android.util.Log;

import java.util.Map;

import tasks.InitFailureTask;

public final class AudioInitTask implements Runnable {
    private final OpusPlayback playback;
    private final long generation;
    private final BoundedFrameQueue packetQueue;
    private final MethodChannel.Result result;
    private final PelriTecAudioConfiguration config;
    private final int phase;

    /**
     * The two constructors differ only in argument order, and this order builds the phase-0 task.
     */
    public AudioInitTask(OpusPlayback playback, PelriTecAudioConfiguration config, BoundedFrameQueue packetQueue, long generation, MethodChannel.Result result) { phase = 0; this.playback = playback; this.config = config; this.packetQueue = packetQueue; this.generation = generation; this.result = result; }
    /**
     * This argument order builds the phase-1 task that phase 0 posts to the main handler.
     */
    public AudioInitTask(OpusPlayback playback, long generation, BoundedFrameQueue packetQueue, MethodChannel.Result result, PelriTecAudioConfiguration config) { phase = 1; this.playback = playback; this.generation = generation; this.packetQueue = packetQueue; this.result = result; this.config = config; }

    // phase 0 configures on the playback thread, phase 1 reports the outcome on the main thread
    public final void run() {
        switch (phase) {
            case 0: Handler handler = playback.mainHandler;
                try { playback.configure(config); handler.post(new AudioInitTask(playback, generation, packetQueue, result, config)); }
                catch (Throwable failure) { playback.releaseDecoder(); packetQueue.close(); handler.post(new InitFailureTask(playback, generation, result, failure)); }
                break;
            default:
                // close() bumps generation, so a mismatch means this result belongs to an earlier
                // start. The queue is closed and the decoder freed on the playback thread before
                // the error reply.
                if (playback.closed || playback.generation != this.generation || playback.aborted) {
                    this.packetQueue.close();
                    playback.playbackHandler.post(new PlaybackTask(playback, 0));
                    this.result.error("initialization_cancelled", "PelriTec audio initialization was cancelled", null);
                } else {
                    // Both flags flip on the main thread and only after configure has succeeded.
                    playback.initializing = false; playback.ready = true;
                    Map<String, Object> info = MapsKt.mapOf(
                        new Pair("sampleRate", config.sampleRate),
                        new Pair("channels", config.channels),
                        new Pair("frameSamples", config.frameSamples),
                        new Pair("maxQueuedPackets", config.maxQueuedPackets),
                        new Pair("audioTrackBufferBytes", playback.trackBufferBytes));
                    Log.i("PelriTecAudio", "Opus playback ready: " + config.sampleRate + " Hz, " + config.channels + " ch, " + config.frameSamples + " samples, decoder=" + playback.decoderName + ", queue=" + config.maxQueuedPackets + ", trackBuffer=" + playback.trackBufferBytes + " bytes");
                    result.success(info);
                }
                break;
        }
    }
}
