package app.pelritec.video;

import io.flutter.plugin.common.MethodChannel;

import android.view.Surface;

import io.flutter.view.TextureRegistry;
import kotlin.collections.MapsKt;

public final class SurfaceTask implements Runnable {
   public final int mode;
   public final TextureRegistry.SurfaceProducer producer;
   public final PelriTecDecoder player;
   public final MethodChannel.Result result;

   /**
    * Argument order picks the mode. Player first means teardown (mode 0); producer first means
    * producer release (mode 1).
    */
   public SurfaceTask(PelriTecDecoder player, TextureRegistry.SurfaceProducer producer, MethodChannel.Result result) {
      this.mode = 0;
      this.player = player;
      this.producer = producer;
      this.result = result;
   }

   public SurfaceTask(TextureRegistry.SurfaceProducer producer, PelriTecDecoder player, MethodChannel.Result result) {
      this.mode = 1;
      this.producer = producer;
      this.player = player;
      this.result = result;
   }

   @Override
   public final void run() {
      switch (mode) {
         case 0:
            PelriTecDecoder player = this.player;
            TextureRegistry.SurfaceProducer producer = this.producer;
            MethodChannel.Result result = this.result;

            // Codecs are reset and released before the output surface is released. Decoder
            // mappings, the error and the frame counts are cleared after that.
            player.resetCodec();
            player.releaseCodecs();
            Surface surface = player.outputSurface;
            if (surface != null) {
               surface.release();
            }

            player.outputSurface = null;
            player.decodersByKey = MapsKt.emptyMap();
            player.errorMessage = null;
            player.frameCounter.frameCount = 0L;
            player.frameCounter.lastCount = 0L;

            // The producer is released on the main thread.
            player.mainHandler.post(new SurfaceTask(producer, player, result));
            return;
         default:
            producer = this.producer;
            player = this.player;
            result = this.result;
            if (producer != null) {
               producer.release();
            }

            // ready is cleared and the result is answered only after the producer is released. The
            // result is answered even when there was no producer.
            player.ready = false;
            result.success(null);
      }
   }
}
