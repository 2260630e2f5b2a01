package app.pelritec.video;

import android.util.Log;

import io.flutter.view.TextureRegistry;

public final class ResizeTask implements Runnable {
    public final PelriTecDecoder player;
    public final long generation;
    public final int width;
    public final int height;

    public ResizeTask(PelriTecDecoder player, long generation, int width, int height) {
      this.player = player;
      this.generation = generation;
      this.width = width;
      this.height = height;
   }

   @Override
   public final void run() {
      PelriTecDecoder player = this.player;
      long generation = this.generation;
      int width = this.width;
      int height = this.height;

      // A request from a stopped, closed or older session is ignored, so it cannot resize a newer
      // session's surface.
      if (player.running && !player.closed && player.sessionGeneration == generation) {
         TextureRegistry.SurfaceProducer producer = player.surfaceProducer;
         // The hints change only after setSize succeeds. If a resize fails, a later request for
         // the same size still retries it.
         if (producer != null && (player.videoWidthHint != width || player.videoHeightHint != height)) {
            try {
               producer.setSize(width, height);
               player.videoWidthHint = width;
               player.videoHeightHint = height;
            } catch (Throwable e) {
               Log.e("PelriTecVideo", "Failed to resize PelriTec SurfaceProducer", e);
            }
         }
      }
   }
}
