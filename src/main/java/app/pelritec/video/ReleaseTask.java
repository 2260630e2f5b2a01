package app.pelritec.video;

import android.view.Surface;

public final class ReleaseTask implements Runnable {
   public final int kind;
   public final PelriTecDecoder player;

   public ReleaseTask(PelriTecDecoder player, int kind) {
      this.kind = kind;
      this.player = player;
   }

   @Override
   public final void run() {
      switch (kind) {
         // Kind 0 is full teardown. The codecs go before the surface they may draw into. The
         // decoder thread quits last, and quitSafely still runs messages already queued.
         case 0:
            this.player.resetCodec();
            PelriTecDecoder player = this.player;
            player.releaseCodecs();
            Surface surface = player.outputSurface;
            if (surface != null) {
               surface.release();
            }

            player.outputSurface = null;
            this.player.decoderThread.quitSafely();
            break;
         // Other kinds release only the codecs and keep the surface and thread.
         default:
            player = this.player;
            player.releaseCodecs();
      }
   }
}
