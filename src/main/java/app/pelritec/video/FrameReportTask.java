package app.pelritec.video;

import android.os.SystemClock;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

/**
 * Answers one frame submission with a map of per-frame timings and decoder counters. The
 * constructor captures most values, but the decoder state, recovery count and backpressure
 * rejections are read from the decoder when the task runs.
 */
public final class FrameReportTask implements Runnable {
    public final PelriTecDecoder decoder;
    public final Submission submission;
    public final boolean framePublished;
    public final int encodedBytes;
    public final long inputCopyUs;
    public final long queueUs;
    public final long decodeUs;
    public final long handoffElapsedRealtimeNs;
    public final long gpuSurfaceBytes;
    public final boolean requiresKeyframe;
    public final long pendingInputUnits;
    public final long nativeOutstandingUnits;
    public final long framesRendered;
    public final long lateOutputDrops;
    public final int outputWidth;
    public final int outputHeight;

    public FrameReportTask(Submission submission, boolean framePublished, int encodedBytes, long inputCopyUs, long queueUs, long decodeUs, PelriTecDecoder decoder, long handoffElapsedRealtimeNs, long gpuSurfaceBytes, boolean requiresKeyframe, long pendingInputUnits, long nativeOutstandingUnits, long framesRendered, long lateOutputDrops, int outputWidth, int outputHeight) {
      this.decoder = decoder;
      this.submission = submission;
      this.framePublished = framePublished;
      this.encodedBytes = encodedBytes;
      this.inputCopyUs = inputCopyUs;
      this.queueUs = queueUs;
      this.decodeUs = decodeUs;
      this.handoffElapsedRealtimeNs = handoffElapsedRealtimeNs;
      this.gpuSurfaceBytes = gpuSurfaceBytes;
      this.requiresKeyframe = requiresKeyframe;
      this.pendingInputUnits = pendingInputUnits;
      this.nativeOutstandingUnits = nativeOutstandingUnits;
      this.framesRendered = framesRendered;
      this.lateOutputDrops = lateOutputDrops;
      this.outputWidth = outputWidth;
      this.outputHeight = outputHeight;
   }

   @Override
   public final void run() {
      // nativeTotalUs and completionDispatchUs subtract nanosecond stamps, divide by 1000 and
      // clamp at 0, so both stamps must come from the elapsedRealtimeNanos clock. For example, a
      // submission accepted at 1,000,000 ns and handed off at 3,500,000 ns reports 2500 µs.
      // completionDispatchUs uses the time this task runs, so it includes any queueing delay.
      // cpuFallback is true when no decoder is active. decodedBytes, publishNotifyUs, the texture
      // pull keys and gpuSurface are fixed values here.
      submission.result.success(MapsKt.mapOf(new Pair[]{
         TuplesKt.to("frameIndex", submission.frameIndex),
         TuplesKt.to("framePublished", framePublished),
         TuplesKt.to("encodedBytes", encodedBytes),
         TuplesKt.to("decodedBytes", 0L),
         TuplesKt.to("inputCopyUs", inputCopyUs),
         TuplesKt.to("queueUs", queueUs),
         TuplesKt.to("decodeUs", decodeUs),
         TuplesKt.to("publishNotifyUs", 0L),
         TuplesKt.to("nativeTotalUs", Math.max(0L, (handoffElapsedRealtimeNs - submission.acceptedAtNs)/1000L)),
         TuplesKt.to("completionDispatchUs", Math.max(0L, (SystemClock.elapsedRealtimeNanos() - handoffElapsedRealtimeNs)/1000L)),
         TuplesKt.to("texturePullFrameIndex", -1L),
         TuplesKt.to("publishToTexturePullUs", -1L),
         TuplesKt.to("texturePullCount", 0L),
         TuplesKt.to("backpressureRejections", decoder.backpressureRejections),
         TuplesKt.to("gpuSurface", true),
         TuplesKt.to("gpuSurfaceBytes", gpuSurfaceBytes),
         TuplesKt.to("cpuFallback", decoder.activeDecoder == null || !decoder.activeDecoder.hardwareAccelerated),
         TuplesKt.to("requiresKeyframe", requiresKeyframe),
         TuplesKt.to("deviceRecoveries", decoder.recoveryCount),
         TuplesKt.to("pendingInputUnits", pendingInputUnits),
         TuplesKt.to("nativeOutstandingUnits", nativeOutstandingUnits),
         TuplesKt.to("framesRendered", framesRendered),
         TuplesKt.to("lateOutputDrops", lateOutputDrops),
         TuplesKt.to("outputWidth", outputWidth),
         TuplesKt.to("outputHeight", outputHeight)
      }));
   }
}
