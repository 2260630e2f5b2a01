package app.pelritec.video;

import io.flutter.plugin.common.MethodChannel;

import android.view.Surface;

import io.flutter.view.TextureRegistry;
import kotlin.collections.MapsKt;

public final class SurfaceTask implements Runnable {
   public final int mode;
   public final TextureRegistry.SurfaceProducer producer;
   public final PelriTecDecoder decoder;
   public final MethodChannel.Result result;

   /**
    * Argument order picks the mode. Decoder first means teardown (mode 0); producer first means
    * producer release (mode 1).
    */
   public SurfaceTask(PelriTecDecoder decoder, TextureRegistry.SurfaceProducer producer, MethodChannel.Result result) {
      this.mode = 0;
      this.decoder = decoder;
      this.producer = producer;
      this.result = result;
   }

   public SurfaceTask(TextureRegistry.SurfaceProducer producer, PelriTecDecoder decoder, MethodChannel.Result result) {
      this.mode = 1;
      this.producer = producer;
      this.decoder = decoder;
      this.result = result;
   }

   @Override
   public final void run() {
      switch (mode) {
         case 0:
            // Codecs are reset and released before the output surface is released. Decoder
            // mappings, the error and the frame counts are cleared after that.
            decoder.resetCodec();
            decoder.releaseCodecs();
            Surface surface = decoder.outputSurface;
            if (surface != null) {
               surface.release();
            }

            decoder.outputSurface = null;
            decoder.decodersByKey = MapsKt.emptyMap();
            decoder.errorMessage = null;
            decoder.frameCounter.frameCount = 0L;
            decoder.frameCounter.lastCount = 0L;

            // The producer is released on the main thread.
            decoder.mainHandler.post(new SurfaceTask(producer, decoder, result));
            return;
         default:
            if (producer != null) {
               producer.release();
            }

            // disposing is cleared and the result is answered only after the producer is released.
            // The result is answered even when there was no producer.
            decoder.disposing = false;
            result.success(null);
      }
   }
}
