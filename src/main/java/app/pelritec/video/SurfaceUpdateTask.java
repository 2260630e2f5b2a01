/*
 * Swaps the decoder's output surface for one session generation: a request for an older
 * generation, or after close, only releases the surface it carries, while a current one tears down
 * the codecs, releases the previous surface and installs the new one.
 */
package app.pelritec.video;

import android.view.Surface;

public final class SurfaceUpdateTask implements Runnable {
    public final PelriTecDecoder decoder;
    public final long generation;
    public final Surface surface;

    public SurfaceUpdateTask(PelriTecDecoder decoder, long generation, Surface surface) {
        this.decoder = decoder;
        this.generation = generation;
        this.surface = surface;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Surface newSurface = this.surface;
        if (decoder.sessionGeneration != this.generation || decoder.closed) {
            // Stale request: the surface is not taken over, so release it here
            if (newSurface != null) {
                newSurface.release();
            }
            return;
        }
        // Codecs are torn down before the surface changes, and needsKeyFrame is set last so
        // FrameDecodeTask passes non-keyframes to enqueueFrameDefault until a keyframe restarts
        // decoding.
        decoder.resetCodec();
        decoder.releaseCodecs();
        Surface surface = decoder.outputSurface;
        if (surface != newSurface && surface != null) {
            surface.release();
        }
        decoder.outputSurface = newSurface;
        decoder.needsKeyFrame = true;
    }
}
