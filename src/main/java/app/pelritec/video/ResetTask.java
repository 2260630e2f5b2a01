package app.pelritec.video;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;

/**
 * Applies a new session's configuration and clears all per-session decode state.
 */
public final class ResetTask implements Runnable {
    public final PelriTecDecoder player;
    public final long generation;
    public final LinkedHashMap details;
    public final Integer width;
    public final Integer height;
    public final boolean tunnelled;
    public final boolean lowLatency;

    public ResetTask(PelriTecDecoder player, long generation, LinkedHashMap details, Integer width, Integer height, boolean tunnelled, boolean lowLatency) {
      this.player = player;
      this.generation = generation;
      this.details = details;
      this.width = width;
      this.height = height;
      this.tunnelled = tunnelled;
      this.lowLatency = lowLatency;
   }

   @Override
   public final void run() {
      PelriTecDecoder player = this.player;
      long generation = this.generation;
      LinkedHashMap details = this.details;
      Integer width = this.width;
      Integer height = this.height;
      boolean tunnelled = this.tunnelled;
      boolean lowLatency = this.lowLatency;
      // Runs only if no newer session has started since this task was queued. Otherwise it would
      // overwrite the newer session's state.
      if (player.sessionGeneration == generation) {
         player.decodersByKey = details;
         player.currentWidth = width;
         player.currentHeight = height;
         // The current, maximum, decode and rendered sizes all start at the requested size.
         player.maxWidth = width;
         player.maxHeight = height;
         player.decodeWidth = width;
         player.decodeHeight = height;
         player.renderedWidth = width;
         player.renderedHeight = height;
         // Enabled only when the session is both tunnelled and low-latency.
         player.decodeEnabled = tunnelled && lowLatency;
         // After a reset, decoding waits for a key frame, because earlier reference frames are
         // gone.
         player.needsKeyFrame = true;
         player.lastInputTimeUs = 0L;
         player.lastSkipTimeNs = 0L;
         player.skippedFrameCount = 0L;
         player.recoveryCount = 0L;
         player.consecutiveErrorCount = 0;
         player.errorMessage = null;
         player.lastCopyDurationUs = 0L;
         // Queued access units, free input buffers, presentation timestamps and frame counts are
         // cleared together. No input or timing from the previous session reaches the new one.
         ArrayDeque queue = player.accessUnitQueue.units;
         queue.size();
         queue.clear();
         player.freeInputBuffers.clear();
         player.presentationTracker.inflight.clear();
         player.presentationTracker.latestOutputUs = null;
         player.presentationTracker.evictedUpToUs = null;
         player.presentationTracker.lastAgeUs = 0L;
         player.frameCounter.frameCount = 0L;
         player.frameCounter.lastCount = 0L;
      }
   }
}
