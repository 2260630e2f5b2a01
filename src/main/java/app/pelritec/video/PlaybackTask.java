package app.pelritec.video;

import android.media.AudioTrack;
import android.media.MediaCodec;
import android.util.Log;

import java.util.concurrent.atomic.AtomicReference;

public final class PlaybackTask implements Runnable {
    private final OpusPlayback playback;
    private final int action;

    public PlaybackTask(OpusPlayback playback, int action) { this.action = action; this.playback = playback; }

    // action: 0 releases, 1 flushes, 2 shuts the thread down, anything else drains queued packets
    public final void run() {
        switch (action) {
            case 0: playback.releaseDecoder(); break;
            case 1: OpusPlayback playback = this.playback;
                // Errors from flush are swallowed so the state reset below always runs.
                try { MediaCodec decoder = playback.decoder; if (decoder != null) { decoder.flush(); } } catch (Throwable ignored) {}
                try { AudioTrack track = playback.audioTrack; if (track != null) { track.pause(); } AudioTrack track2 = playback.audioTrack; if (track2 != null) { track2.flush(); } } catch (Throwable ignored) {}
                // The reset makes the next write prime two frames again and restarts timestamps at
                // zero. The underrun stat only grows and keeps the highest count seen.
                playback.playing = false; playback.primeCount = 0; playback.nextPtsUs = 0L; AudioTrack track3 = playback.audioTrack; if (track3 != null) { playback.underrunCount.updateAndGet(new UnderrunMaxOperator(track3.getUnderrunCount())); } break;
            // quitSafely runs the messages already due, then stops the looper.
            case 2: OpusPlayback playback2 = this.playback; playback2.releaseDecoder(); playback2.playbackThread.quitSafely(); break;
            default: OpusPlayback playback3 = this.playback;
                try {
                    BoundedFrameQueue queue = playback3.packetQueue; if (queue == null) { break; }
                    while (true) {
                        byte[] packet = null;
                        // Polls under the queue lock. A closed or suspended queue yields null, which
                        // ends the drain.
                        synchronized (queue) { if (!queue.closed && !queue.suspended) { packet = queue.items.pollFirst(); } }
                        if (packet == null) { break; }
                        playback3.decodePacket(packet);
                    }
                } catch (Throwable failure) {
                    String message = failure.getMessage();
                    String error = "Android Opus playback failed: " + (message == null ? failure.getClass().getSimpleName() : message);
                    AtomicReference<String> current = playback3.error;
                    // Keeps the first error stored: the loop stops as soon as any error is
                    // present.
                    while (!current.compareAndSet(null, error)) { if (current.get() != null) { break; } }
                    // A closed queue stops further draining after a failure.
                    BoundedFrameQueue queue = playback3.packetQueue; if (queue != null) { queue.close(); }
                    playback3.releaseDecoder(); Log.e("PelriTecAudio", error, failure);
                } finally {
                    // The flag is cleared before size is rechecked, so packets that arrive during
                    // the drain still get a task. The compareAndSet posts at most one follow-up.
                    playback3.drainScheduled.set(false);
                    BoundedFrameQueue queue = playback3.packetQueue;
                    if (queue != null && queue.size() > 0 && playback3.drainScheduled.compareAndSet(false, true)) { playback3.playbackHandler.post(new PlaybackTask(playback3, 3)); }
                }
                break;
        }
    }
}
