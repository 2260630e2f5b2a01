/*
 * Resizes the surface producer for a session that is still running, open and current, and only
 * when the requested size differs from the stored hints. For example, hints of 1280x720 and a
 * request of 1920x1080 lead to a setSize call.
 */
package app.pelritec.video;

import android.util.Log;

import io.flutter.view.TextureRegistry;

public final class ResizeTask implements Runnable {
    public final PelriTecDecoder decoder;
    public final long generation;
    public final int width;
    public final int height;

    public ResizeTask(PelriTecDecoder decoder, long generation, int width, int height) {
      this.decoder = decoder;
      this.generation = generation;
      this.width = width;
      this.height = height;
   }

   @Override
   public final void run() {
      if (decoder.running && !decoder.closed && decoder.sessionGeneration == generation) {
         TextureRegistry.SurfaceProducer producer = decoder.surfaceProducer;
         if (producer != null && (decoder.videoWidthHint != width || decoder.videoHeightHint != height)) {
            try {
               producer.setSize(width, height);
               // Hints change only after setSize returns, so a failed resize leaves them as they
               // were and a later request for the same size tries again.
               decoder.videoWidthHint = width;
               decoder.videoHeightHint = height;
            } catch (Throwable e) {
               Log.e("PelriTecVideo", "Failed to resize PelriTec SurfaceProducer", e);
            }
         }
      }
   }
}
