/*
 * Applies a new session's decoder table and starting size to the decoder, but only if that session
 * is still current, so a reset queued before a newer session started is dropped. Every size field
 * takes the same width and height. Counters, the error state, queued input, free buffers and
 * presentation tracking all return to their start values.
 */
package app.pelritec.video;

import java.util.LinkedHashMap;

public final class ResetTask implements Runnable {
    public final PelriTecDecoder decoder;
    public final long generation;
    public final LinkedHashMap<String, DecoderChoice> decoders;
    public final Integer width;
    public final Integer height;
    public final boolean dynamicResolutionRequested;
    public final boolean dynamicResolutionSupported;

    public ResetTask(PelriTecDecoder decoder, long generation, LinkedHashMap<String, DecoderChoice> decoders, Integer width, Integer height, boolean dynamicResolutionRequested, boolean dynamicResolutionSupported) {
      this.decoder = decoder;
      this.generation = generation;
      this.decoders = decoders;
      this.width = width;
      this.height = height;
      this.dynamicResolutionRequested = dynamicResolutionRequested;
      this.dynamicResolutionSupported = dynamicResolutionSupported;
   }

   @Override
   public final void run() {
      // sessionGeneration is compared with the value captured when this task was built; a mismatch
      // leaves all decoder state untouched.
      if (decoder.sessionGeneration == generation) {
         decoder.decodersByKey = decoders;
         // width and height are Integer values copied as they are into all eight size fields.
         decoder.currentWidth = width;
         decoder.currentHeight = height;
         decoder.maxWidth = width;
         decoder.maxHeight = height;
         decoder.decodeWidth = width;
         decoder.decodeHeight = height;
         decoder.renderedWidth = width;
         decoder.renderedHeight = height;
         // Enabled only when it was asked for and a decoder supports it.
         decoder.dynamicResolutionEnabled = dynamicResolutionRequested && dynamicResolutionSupported;
         decoder.needsKeyFrame = true;
         decoder.lastInputTimeUs = 0L;
         decoder.backpressureRejections = 0L;
         decoder.skippedFrameCount = 0L;
         decoder.recoveryCount = 0L;
         decoder.consecutiveErrorCount = 0;
         decoder.errorMessage = null;
         decoder.lastCopyDurationUs = 0L;
         // Input and output bookkeeping from the earlier session is cleared so none of it carries
         // into the new one.
         decoder.accessUnitQueue.units.clear();
         decoder.freeInputBuffers.clear();
         decoder.presentationTracker.inflight.clear();
         decoder.presentationTracker.latestOutputUs = null;
         decoder.presentationTracker.evictedUpToUs = null;
         decoder.presentationTracker.lastAgeUs = 0L;
         decoder.frameCounter.frameCount = 0L;
         decoder.frameCounter.lastCount = 0L;
      }
   }
}
