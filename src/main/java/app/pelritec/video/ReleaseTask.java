/*
 * Kind 0 tears the decoder down completely and ends its thread; any other kind only releases the
 * codecs.
 */
package app.pelritec.video;

import android.view.Surface;

public final class ReleaseTask implements Runnable {
   public final int kind;
   public final PelriTecDecoder decoder;

   public ReleaseTask(PelriTecDecoder decoder, int kind) {
      this.kind = kind;
      this.decoder = decoder;
   }

   @Override
   public final void run() {
      switch (kind) {
         case 0:
            decoder.resetCodec();
            decoder.releaseCodecs();
            Surface surface = decoder.outputSurface;
            if (surface != null) {
               surface.release();
            }

            decoder.outputSurface = null;
            // quitSafely comes last, after the codecs and surface are released, and lets messages
            // already due finish before the thread ends.
            decoder.decoderThread.quitSafely();
            break;
         default:
            decoder.releaseCodecs();
      }
   }
}
