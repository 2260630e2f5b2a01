package app.pelritec.video;

import android.view.Surface;

import io.flutter.view.TextureRegistry;

/**
 * One class serves two roles. store puts a String and a byte[] in owner and payload, but the
 * surface callbacks cast them to PelriTecDecoder and SurfaceProducer. An instance filled by
 * store must never get surface callbacks.
 */
public final class TextureSurfaceCallback implements TextureRegistry.SurfaceProducer.Callback {

    public Object owner;

    public long generation;

    public Object payload;

    public synchronized void reset() {
        this.owner = null;
        this.generation = 0;
        this.payload = null;
    }

    public synchronized void store(String key, long signature, byte[] bytes) {
        this.owner = key;
        this.generation = signature;
        this.payload = bytes;
    }

    @Override
    public void onSurfaceAvailable() {
        // Ignores callbacks for a stopped, closed or newer decoder session.
        if (!((PelriTecDecoder) owner).running || ((PelriTecDecoder) owner).closed
                || ((PelriTecDecoder) owner).sessionGeneration != generation) {
            return;
        }
        final PelriTecDecoder decoder = (PelriTecDecoder) owner;
        Surface surface = ((TextureRegistry.SurfaceProducer) payload).getSurface();
        final long generation = this.generation;
        decoder.decoderHandler.post(new SurfaceUpdateTask(decoder, generation, surface));
    }

    @Override
    public void onSurfaceCleanup() {
        // Unlike onSurfaceAvailable, this checks only the generation, so cleanup is still posted
        // after the decoder stops.
        if (((PelriTecDecoder) owner).sessionGeneration != generation) {
            return;
        }
        final PelriTecDecoder decoder = (PelriTecDecoder) owner;
        final long generation = this.generation;
        decoder.decoderHandler.post(new SurfaceUpdateTask(decoder, generation, null));
    }
}
