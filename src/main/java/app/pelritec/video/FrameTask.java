package app.pelritec.video;

import android.util.Log;

import io.flutter.view.TextureRegistry;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

/**
 * Kind 0 pushes a pending decoded frame to the Flutter producer. Any other kind reports
 * firstFrameRendered.
 */
public final class FrameTask implements Runnable {
   public final int kind;
   public final PelriTecDecoder player;
   public final long generation;

   public FrameTask(PelriTecDecoder player, long generation, int kind) {
      this.kind = kind;
      this.player = player;
      this.generation = generation;
   }

   @Override
   public final void run() {
      switch (kind) {
         case 0:
            PelriTecDecoder player = this.player;
            long generation = this.generation;

            try {
               if (player.running && !player.closed && player.sessionGeneration == generation) {
                  // getAndSet clears the flag in one step, so several frames decoded before this
                  // runs lead to a single scheduleFrame.
                  if (player.frameAvailable.getAndSet(false)) {
                     TextureRegistry.SurfaceProducer producer = player.surfaceProducer;
                     if (producer != null) {
                        producer.scheduleFrame();
                     }
                  }
               } else {
                  // A stale or stopped session discards its pending frame flag, so nothing is
                  // rescheduled for it.
                  player.frameAvailable.set(false);
               }
            } catch (Throwable e) {
               try {
                  Log.e("PelriTecVideo", "Failed to schedule decoded PelriTec frame", e);
               } finally {
                  // This also runs when scheduling throws, so renderPending is never left set
                  // and rendering can still resume.
                  player.renderPending.set(false);
                  if (player.frameAvailable.get() && player.running && !player.closed && player.sessionGeneration == generation) {
                     player.scheduleRender(generation);
                  }
               }

               return;
            }

            // renderPending is cleared before frameAvailable is checked again. A frame flagged
            // while this task ran then gets its own render instead of waiting.
            player.renderPending.set(false);
            if (player.frameAvailable.get() && player.running && !player.closed && player.sessionGeneration == generation) {
               player.scheduleRender(generation);
            }

            return;
         default:
            player = this.player;
            generation = this.generation;

            // Width and height are clamped to at least 1. A rendered width of 0 is reported as 1.
            if (player.running && !player.closed && player.sessionGeneration == generation) {
               player.channel.invokeMethod(
                  "firstFrameRendered",
                  MapsKt.mapOf(
                     new Pair[] {
                        TuplesKt.to("width", Math.max(1, player.renderedWidth)),
                        TuplesKt.to("height", Math.max(1, player.renderedHeight))
                     }
                  ),
                  null
               );
            }
            break;
      }
   }
}
