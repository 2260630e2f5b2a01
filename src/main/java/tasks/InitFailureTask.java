/*
 * A Runnable for the main thread that reports a failed audio init. It first checks that the init
 * is still current using the playback's closed, generation and aborted fields. A stale init
 * answers initialization_cancelled and leaves the playback untouched. A current one resets the
 * session fields, logs the failure and answers audio_initialization_failed. It reads and writes
 * OpusPlayback's fields directly, without locking.
 */
package tasks;

import io.flutter.plugin.common.MethodChannel;

import android.util.Log;

import app.pelritec.video.OpusPlayback;

/**
 * Reports a failed AudioInitTask on the main thread. The playback thread has already released the
 * codec and track and closed the init's queue.
 */
public final class InitFailureTask implements Runnable {
    private final OpusPlayback playback;
    private final long generation;
    private final MethodChannel.Result result;
    private final Throwable failure;

    /**
     * generation is the playback's value captured when the init started; run() compares it with
     * the current value to detect a newer start.
     */
    public InitFailureTask(OpusPlayback playback, long generation, MethodChannel.Result result, Throwable failure) { this.playback = playback; this.generation = generation; this.result = result; this.failure = failure; }

    public final void run() {
        // As in AudioInitTask: a close, a newer start or an abort after this init began makes it
        // stale, and a stale init reports cancellation and leaves the playback's state alone.
        if (playback.closed || playback.generation != this.generation || playback.aborted) {
            this.result.error("initialization_cancelled", "PelriTec audio initialization was cancelled", null);
            return;
        }
        // A current init ends its session: initialize may be called again.
        playback.initializing = false; playback.ready = false; playback.packetQueue = null;
        String message = failure.getMessage();
        // A failure with no message is named by its class. For example, an IllegalStateException
        // with a null message gives "Android Opus initialization failed: IllegalStateException".
        String error = "Android Opus initialization failed: " + (message == null ? failure.getClass().getSimpleName() : message);
        Log.e("PelriTecAudio", error, failure);
        // details is null, so the throwable and its stack reach only the log, not the Dart side.
        this.result.error("audio_initialization_failed", error, null);
    }
}
