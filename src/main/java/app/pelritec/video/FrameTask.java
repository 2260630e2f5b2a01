/*
 * Turns decoder events into render work for one session, chosen by kind. Kind 0 consumes the
 * frameAvailable flag and asks the surface producer to schedule a frame; any other kind sends
 * firstFrameRendered with the rendered size over the channel. Each path first checks that the
 * decoder is running, not closed and still on this task's generation, so tasks queued for an
 * earlier session do nothing.
 */
package app.pelritec.video;

import android.util.Log;

import io.flutter.view.TextureRegistry;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class FrameTask implements Runnable {
   public final int kind;
   public final PelriTecDecoder decoder;
   public final long generation;

   public FrameTask(PelriTecDecoder decoder, long generation, int kind) {
      this.kind = kind;
      this.decoder = decoder;
      this.generation = generation;
   }

   @Override
   public final void run() {
      switch (kind) {
         case 0:
            try {
               if (decoder.running && !decoder.closed && decoder.sessionGeneration == generation) {
                  // getAndSet reads and clears the flag in one atomic step, so one flagged frame
                  // leads to at most one scheduleFrame call.
                  if (decoder.frameAvailable.getAndSet(false)) {
                     TextureRegistry.SurfaceProducer producer = decoder.surfaceProducer;
                     if (producer != null) {
                        producer.scheduleFrame();
                     }
                  }
               } else {
                  // For a stale or stopped session the flag is dropped, so the recheck below
                  // schedules nothing.
                  decoder.frameAvailable.set(false);
               }
            } catch (Throwable e) {
               try {
                  Log.e("PelriTecVideo", "Failed to schedule decoded PelriTec frame", e);
               } finally {
                  // This also runs when scheduling throws, so renderPending is never left set
                  // and rendering can still resume.
                  decoder.renderPending.set(false);
                  if (decoder.frameAvailable.get() && decoder.running && !decoder.closed && decoder.sessionGeneration == generation) {
                     decoder.scheduleRender(generation);
                  }
               }

               // The finally block has already cleared renderPending and rechecked the flag, so
               // the normal path below is skipped.
               return;
            }

            // renderPending is cleared before frameAvailable is checked again. A frame flagged
            // while this task ran then gets its own render instead of waiting.
            decoder.renderPending.set(false);
            if (decoder.frameAvailable.get() && decoder.running && !decoder.closed && decoder.sessionGeneration == generation) {
               decoder.scheduleRender(generation);
            }

            return;
         default:
            if (decoder.running && !decoder.closed && decoder.sessionGeneration == generation) {
               // Sizes are raised to at least 1, so a renderedWidth of 0 is reported as 1; the
               // null result means no reply is awaited.
               decoder.channel.invokeMethod(
                  "firstFrameRendered",
                  MapsKt.mapOf(
                     new Pair[] {
                        TuplesKt.to("width", Math.max(1, decoder.renderedWidth)),
                        TuplesKt.to("height", Math.max(1, decoder.renderedHeight))
                     }
                  ),
                  null
               );
            }
            break;
      }
   }
}
