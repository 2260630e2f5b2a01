/*
 * Runs work posted to the playback thread, chosen by action: release, flush, final shutdown, or
 * draining queued packets through decodePacket. A drain holds the queue lock only while taking one
 * packet, so decoding runs unlocked. Any failure is recorded once in the shared error, closes the
 * queue and frees the decoder.
 */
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
            case 1:
                // Each flush step swallows its own exception, so a decoder failure does not skip
                // resetting the track.
                try { MediaCodec decoder = playback.decoder; if (decoder != null) { decoder.flush(); } } catch (Throwable ignored) {}
                try { AudioTrack track = playback.audioTrack; if (track != null) { track.pause(); } track = playback.audioTrack; if (track != null) { track.flush(); } } catch (Throwable ignored) {}
                // Resetting playing and primeCount means the track restarts only after two fresh
                // frames are written.
                playback.playing = false; playback.primeCount = 0; playback.nextPtsUs = 0L; AudioTrack track = playback.audioTrack; if (track != null) { playback.underrunCount.updateAndGet(new UnderrunMaxOperator(track.getUnderrunCount())); } break;
            // quitSafely lets messages already due run before the looper stops.
            case 2: playback.releaseDecoder(); playback.playbackThread.quitSafely(); break;
            default:
                try {
                    BoundedFrameQueue queue = playback.packetQueue; if (queue == null) { break; }
                    while (true) {
                        byte[] packet = null;
                        // Polls under the queue lock. A closed or suspended queue yields null, which
                        // ends the drain.
                        synchronized (queue) { if (!queue.closed && !queue.suspended) { packet = queue.items.pollFirst(); } }
                        if (packet == null) { break; }
                        playback.decodePacket(packet);
                    }
                } catch (Throwable failure) {
                    String message = failure.getMessage();
                    String error = "Android Opus playback failed: " + (message == null ? failure.getClass().getSimpleName() : message);
                    AtomicReference<String> current = playback.error;
                    // compareAndSet fails only when an error is already stored, and the loop then
                    // breaks, so the first failure message is kept.
                    while (!current.compareAndSet(null, error)) { if (current.get() != null) { break; } }
                    BoundedFrameQueue queue = playback.packetQueue; if (queue != null) { queue.close(); }
                    playback.releaseDecoder(); Log.e("PelriTecAudio", error, failure);
                } finally {
                    // Clearing the flag before checking the queue means packets added during this
                    // drain still get a new drain task. compareAndSet keeps a second task from
                    // being posted if the flag was set again meanwhile.
                    playback.drainScheduled.set(false);
                    BoundedFrameQueue queue = playback.packetQueue;
                    if (queue != null && queue.size() > 0 && playback.drainScheduled.compareAndSet(false, true)) { playback.playbackHandler.post(new PlaybackTask(playback, 3)); }
                }
                break;
        }
    }
}
