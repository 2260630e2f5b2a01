/*
 * Decodes compressed video access units with an Android MediaCodec that draws into an output
 * Surface, and tracks timing for each unit to decide which decoded pictures are shown. Units wait
 * in accessUnitQueue until feedInputBuffers pairs them with free codec input buffer indices, gives
 * each a strictly increasing presentation time and records it in presentationTracker.
 * onOutputBuffer looks that time up to measure the picture's age, releases the buffer with or
 * without rendering, and schedules a render on the main thread. findDecodersForSize, selectDecoder
 * and startCodec choose and create the codec, while resetCodec tears it down and clears every
 * queue and tracker so the next start waits for a key frame. Codec callbacks run on decoderThread,
 * and frame, resize and failure notifications are posted to mainHandler.
 */
package app.pelritec.video;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.TextureRegistry;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import app.bridge.MethodChannelHandler;
import org.webrtc.ClipboardTask;
import queue.AccessUnitQueue;
import ranking.DecoderPriority;
import app.pelritec.stats.FrameCounter;

/**
 * Hardware video decoder for a PelriTec session, running MediaCodec asynchronously on its own
 * HandlerThread and posting results to the main thread.
 */
public final class PelriTecDecoder implements AutoCloseable {
    /**
     * Copied into renderedWidth and renderedHeight by onOutputBuffer, but only when both values
     * are positive.
     */
    public int decodeWidth;

    public int decodeHeight;

    /**
     * Size of the last rendered picture; enqueueFrame clamps each side to at least 1 and reports
     * width*height*4 bytes, e.g. 1920x1080 gives 8,294,400.
     */
    public int renderedWidth;

    public int renderedHeight;

    /**
     * Last presentation time handed to the codec; feedInputBuffers keeps every new one at least
     * one microsecond above it.
     */
    public long lastInputTimeUs;

    /**
     * The frames that FrameDecodeTask rejects because the access-unit queue is full; ResetTask sets
     * it back to 0.
     */
    public long backpressureRejections;

    /**
     * Counts decoded pictures released without rendering; a log line is written on the first one
     * and on every 60th.
     */
    public long skippedFrameCount;

    public long recoveryCount;

    /**
     * Set back to 0 after each output buffer that is released without error; once it reaches 3,
     * further errors take the unrecoverable path.
     */
    public int consecutiveErrorCount;

    /**
     * Filled by handleCodecError when an error cannot be recovered or the retry budget is used up.
     */
    public String errorMessage;

    public long lastCopyDurationUs;

    /**
     * When true, resetCodec hands the old codec to codecsToRelease and posts a ReleaseTask instead
     * of stopping it inline.
     */
    public boolean deferCodecRelease;

    public volatile boolean running;

    /**
     * Set while a dispose is shutting the session down; initialize and submit are refused
     * meanwhile.
     */
    public volatile boolean disposing;

    public volatile boolean closed;

    /**
     * Incremented by close and passed to the frame and resize tasks posted to the main thread, so
     * tasks from before a close carry a value that no longer matches.
     */
    public volatile long sessionGeneration;

    public TextureRegistry.SurfaceProducer surfaceProducer;

    public int videoWidthHint;

    public int videoHeightHint;

    /**
     * startCodec creates no codec while this is null; it only marks that a key frame is needed.
     */
    public Surface outputSurface;

    /**
     * Null whenever no codec is running; startCodec sets it only after configure and start
     * succeed, and resetCodec clears it before stopping the codec.
     */
    public MediaCodec codec;

    public DecoderChoice activeDecoder;

    public int currentWidth;

    public int currentHeight;

    /**
     * selectDecoder rejects larger sizes, and startCodec passes the pair as max-width and
     * max-height to adaptive decoders when both are positive.
     */
    public int maxWidth;

    public int maxHeight;

    public final FlutterEngine flutterEngine;

    public final Handler mainHandler;

    public final HandlerThread decoderThread;

    public final Handler decoderHandler;

    public final MethodChannel channel;

    /**
     * Starts as an immutable empty map, so selectDecoder replaces it with an updated copy instead
     * of changing it in place.
     */
    public Map<String, DecoderChoice> decodersByKey;

    public boolean dynamicResolutionEnabled;

    /**
     * Set whenever the codec is reset, an oversized unit is dropped or a start is deferred; only a
     * successful startCodec clears it.
     */
    public boolean needsKeyFrame;

    public final AccessUnitQueue accessUnitQueue;

    /**
     * Indices of codec input buffers that are free to fill, used front first; they belong to one
     * codec instance, so resetCodec clears them.
     */
    public final ArrayDeque<Integer> freeInputBuffers;

    public final FrameCounter frameCounter;

    public final PresentationTracker presentationTracker;

    /**
     * Coalesces render requests: scheduleRender posts a FrameTask only when it flips this flag
     * from false to true.
     */
    public final AtomicBoolean renderPending;

    public final AtomicBoolean frameAvailable;

    /**
     * Codecs waiting for stop and release; releaseCodecs drains them, and startCodec does so
     * before creating a new codec.
     */
    public final ArrayDeque<MediaCodec> codecsToRelease;

    /**
     * The method call handler is registered as the last step, so incoming calls see every other
     * field initialized.
     */
    public PelriTecDecoder(FlutterEngine flutterEngine) {
        this.flutterEngine = flutterEngine;
        this.mainHandler = new Handler(Looper.getMainLooper());
        // The thread must be started before its Looper exists to back decoderHandler.
        HandlerThread thread = new HandlerThread("PelriTecMediaCodec");
        thread.start();
        this.decoderThread = thread;
        this.decoderHandler = new Handler(this.decoderThread.getLooper());
        this.channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "amaging_remote/pelritec_video");
        this.decodersByKey = Collections.emptyMap();
        this.dynamicResolutionEnabled = true;
        this.needsKeyFrame = true;
        this.accessUnitQueue = new AccessUnitQueue(28);
        this.freeInputBuffers = new ArrayDeque<>();
        this.frameCounter = new FrameCounter();
        this.presentationTracker = new PresentationTracker();
        this.renderPending = new AtomicBoolean(false);
        this.frameAvailable = new AtomicBoolean(false);
        this.codecsToRelease = new ArrayDeque<>();
        this.channel.setMethodCallHandler(new MethodChannelHandler(11, this));
    }

    /**
     * Handles one output buffer on the decoder thread. Age is the time from a unit's arrival to
     * now, e.g. a unit received 150 ms ago gives 150,000,000 ns, which is over the 100 ms limit
     * and so flagged late.
     */
    public static final void onOutputBuffer(PelriTecDecoder decoder, MediaCodec codec, int index, MediaCodec.BufferInfo info) {
        // Codec config buffers and empty buffers carry no picture.
        boolean hasPicture = info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0;
        DecodedOutputAge age = null;
        if (hasPicture) {
            PresentationTracker tracker = decoder.presentationTracker;
            long presentationTimeUs = info.presentationTimeUs;
            long nowNs = SystemClock.elapsedRealtimeNanos();
            Long latestOutputUs = tracker.latestOutputUs;
            // Keeps the newest presentation time seen in output, which enqueueFrame uses to count
            // units still inside the codec.
            if (latestOutputUs == null || presentationTimeUs > latestOutputUs) {
                tracker.latestOutputUs = presentationTimeUs;
            }
            // Removing the entry means each queued unit is matched to at most one output.
            TimedPacket unit = tracker.inflight.remove(presentationTimeUs);
            if (unit != null) {
                // Clamped so a clock reading before the arrival time cannot give a negative age.
                long ageNs = Math.max(0L, nowNs - unit.receivedAtNs);
                long ageUs = ageNs / 1000L;
                tracker.lastAgeUs = ageUs;
                age = new DecodedOutputAge(ageUs, ageNs > 100000000L, unit.shouldPresent);
            } else {
                // Units evicted from the tracker are treated as late pictures.
                Long evictedUpToUs = tracker.evictedUpToUs;
                if (evictedUpToUs != null && presentationTimeUs <= evictedUpToUs) {
                    // 100001 µs sits just above the 100,000 µs lateness limit, so evicted pictures
                    // always count as late.
                    tracker.lastAgeUs = 100001L;
                    age = new DecodedOutputAge(100001L, true, true);
                }
            }
        }
        // A picture is skipped only when an age record exists and its display flag is false;
        // untracked pictures are rendered.
        boolean skip = hasPicture && age != null && !age.display;
        boolean render = hasPicture && !skip;
        try {
            // Every output buffer must be returned to the codec; passing false drops the picture
            // instead of drawing it to the Surface.
            codec.releaseOutputBuffer(index, render);
            if (!hasPicture) {
                // Config and empty buffers stop here, so they neither clear the error count nor
                // count as frames.
                return;
            }
        } catch (MediaCodec.CodecException e) {
            decoder.handleCodecError(e, e.isRecoverable() || e.isTransient());
            return;
        } catch (IllegalStateException e) {
            decoder.handleCodecError(e, true);
            return;
        }
        // A successful release ends any run of consecutive errors.
        decoder.consecutiveErrorCount = 0;
        if (skip) {
            long skipped = decoder.skippedFrameCount + 1L;
            decoder.skippedFrameCount = skipped;
            if (skipped == 1L || skipped % 60L == 0L) {
                Log.i("PelriTecVideo", "Skipped presentation of a superseded decoded PelriTec picture (age=" + (age.ageUs / 1000.0) + "ms, total=" + decoder.skippedFrameCount + ")");
            }
            return;
        }
        if (decoder.decodeWidth > 0 && decoder.decodeHeight > 0) {
            decoder.renderedWidth = decoder.decodeWidth;
            decoder.renderedHeight = decoder.decodeHeight;
        }
        // The counter is incremented before the comparison, so only the very first rendered
        // picture sees 1.
        boolean firstFrame = (decoder.frameCounter.frameCount += 1L) == 1L;
        if (firstFrame) {
            DecoderChoice decoderChoice = decoder.activeDecoder;
            String decoderName = decoderChoice != null ? decoderChoice.name : null;
            Log.i("PelriTecVideo", "First PelriTec frame rendered with " + decoderName + " (" + decoder.renderedWidth + "x" + decoder.renderedHeight + ")");
        }
        decoder.scheduleRender(decoder.sessionGeneration);
        if (firstFrame) {
            long generation = decoder.sessionGeneration;
            // The first frame also gets its own FrameTask, posted with a different last argument
            // than the one scheduleRender uses.
            decoder.mainHandler.post(new FrameTask(decoder, generation, 1));
        }
    }

    /**
     * For each codec key (h264, h265, and av1 from API 29), picks the highest-ranked decoder that
     * supports the size. Keys without a candidate are left out, and if the codec list cannot be
     * read the map is empty.
     */
    public static LinkedHashMap<String, DecoderChoice> findDecodersForSize(int width, int height) {
        LinkedHashMap<String, String> mimeByCodec = new LinkedHashMap<>();
        mimeByCodec.put("h264", "video/avc");
        mimeByCodec.put("h265", "video/hevc");
        if (Build.VERSION.SDK_INT >= 29) {
            mimeByCodec.put("av1", "video/av01");
        }
        MediaCodecInfo[] allCodecInfos;
        try {
            allCodecInfos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
        } catch (Throwable t) {
            allCodecInfos = new MediaCodecInfo[0];
        }
        LinkedHashMap<String, DecoderChoice> decoders = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : mimeByCodec.entrySet()) {
            String codec = entry.getKey();
            String mime = entry.getValue();
            ArrayList<DecoderChoice> candidates = new ArrayList<>();
            for (MediaCodecInfo info : allCodecInfos) {
                // Encoders appear in the same list and must be excluded.
                if (info.isEncoder()) {
                    continue;
                }
                boolean supportsMime = false;
                for (String type : info.getSupportedTypes()) {
                    // MIME types are compared case-insensitively.
                    if (type == null ? mime == null : type.equalsIgnoreCase(mime)) {
                        supportsMime = true;
                        break;
                    }
                }
                if (!supportsMime) {
                    continue;
                }
                MediaCodecInfo.CodecCapabilities caps;
                try {
                    // Any exception while reading capabilities removes that decoder from
                    // consideration.
                    caps = info.getCapabilitiesForType(mime);
                } catch (Throwable t) {
                    continue;
                }
                boolean sizeSupported;
                try {
                    MediaCodecInfo.VideoCapabilities videoCaps = caps.getVideoCapabilities();
                    sizeSupported = videoCaps != null && videoCaps.isSizeSupported(width, height);
                } catch (Throwable t) {
                    sizeSupported = false;
                }
                if (!sizeSupported) {
                    continue;
                }
                String name = info.getName();
                boolean hardwareAccelerated;
                if (Build.VERSION.SDK_INT >= 29) {
                    hardwareAccelerated = info.isHardwareAccelerated();
                } else {
                    // Older platforms have no flag, so known software decoder names are excluded.
                    String lowerCase = info.getName().toLowerCase(Locale.US);
                    hardwareAccelerated = !lowerCase.startsWith("omx.google.")
                            && !lowerCase.startsWith("c2.android.")
                            && !lowerCase.contains(".sw.")
                            && !lowerCase.contains("software");
                }
                boolean adaptive = false;
                try {
                    adaptive = caps.isFeatureSupported("adaptive-playback");
                } catch (Throwable t) {
                }
                candidates.add(new DecoderChoice(codec, mime, name, hardwareAccelerated, adaptive));
            }
            // Candidates are ordered by DecoderPriority and only the first one is kept for each
            // key.
            candidates.sort(new DecoderPriority());
            if (candidates.isEmpty()) {
                continue;
            }
            decoders.put(codec, candidates.get(0));
        }
        return decoders;
    }

    /**
     * Returns null when the key is absent or reading it as an integer throws.
     */
    public static Integer getIntegerOrNull(MediaFormat format, String key) {
        try {
            if (format.containsKey(key)) {
                return format.getInteger(key);
            }
        } catch (Throwable t) {
        }
        return null;
    }

    /**
     * Posts a frame report with framePublished false and requestKeyFrame true; bit 0x10 of the
     * mask zeroes the queue wait, e.g. 56 is 0x38, which includes that bit.
     */
    public static void enqueueFrameDefault(PelriTecDecoder decoder, Submission submission, int byteCount, long queueWaitUs, int defaultMask) {
        decoder.enqueueFrame(submission, false, byteCount, 0L, (defaultMask & 0x10) != 0 ? 0L : queueWaitUs, 0L, true);
    }

    /**
     * Both size checks throw before any state changes. Falls back to the top decoder for the same
     * codec key when the current one cannot handle the new size.
     */
    public final DecoderChoice selectDecoder(DecoderChoice decoderChoice, Resolution size) {
        if (size.width > 16384 || size.height > 16384) {
            throw new IllegalArgumentException("Decoder dimensions exceed the platform limit: " + size.width + "x" + size.height);
        }
        if (size.width > this.maxWidth || size.height > this.maxHeight) {
            throw new IllegalArgumentException("Stream resolution " + size.width + "x" + size.height + " exceeds the negotiated maximum " + this.maxWidth + "x" + this.maxHeight);
        }
        // Looks the decoder up again by name; any lookup failure counts as the size being
        // unsupported.
        boolean currentSupportsSize = false;
        try {
            MediaCodecInfo mediaCodecInfo = null;
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                if (Objects.equals(info.getName(), decoderChoice.name)) {
                    mediaCodecInfo = info;
                    break;
                }
            }
            if (mediaCodecInfo != null) {
                MediaCodecInfo.CodecCapabilities capabilitiesForType = mediaCodecInfo.getCapabilitiesForType(decoderChoice.mime);
                if (capabilitiesForType != null) {
                    MediaCodecInfo.VideoCapabilities caps = capabilitiesForType.getVideoCapabilities();
                    currentSupportsSize = caps != null && caps.isSizeSupported(size.width, size.height);
                }
            }
        } catch (Throwable t) {
        }
        DecoderChoice newDecoder = currentSupportsSize
                ? decoderChoice
                : findDecodersForSize(size.width, size.height).get(decoderChoice.codec);
        if (newDecoder == null) {
            throw new IllegalArgumentException(decoderChoice.codec + " decoder does not support " + size.width + "x" + size.height);
        }
        // An adaptive decoder of the same name can keep running across the resolution change.
        boolean continueAdaptive = false;
        // Keeping the running codec requires one to exist, the same decoder name, and adaptive
        // playback support; otherwise the codec is torn down here and recreated later by
        // startCodec.
        if (this.codec != null) {
            DecoderChoice active = this.activeDecoder;
            if (active != null && Objects.equals(active.name, newDecoder.name) && active.adaptivePlayback) {
                continueAdaptive = true;
            }
        }
        if (!continueAdaptive) {
            resetCodec();
            // Runs after resetCodec so a codec deferred by it is released at once.
            releaseCodecs();
        }
        this.currentWidth = size.width;
        this.currentHeight = size.height;
        // Stores the chosen decoder under the codec key of the decoder that was passed in.
        Map<String, DecoderChoice> updated = new LinkedHashMap<>(this.decodersByKey);
        updated.put(decoderChoice.codec, newDecoder);
        this.decodersByKey = updated;
        mainHandler.post(new ResizeTask(this, this.sessionGeneration, size.width, size.height));
        Log.i("PelriTecVideo", "PelriTec " + decoderChoice.codec + " resolution changed to " + size.width + "x" + size.height + "; " + (continueAdaptive ? "continuing adaptive MediaCodec" : "recreating MediaCodec on the current IDR"));
        return newDecoder;
    }

    /**
     * Drains the queue until it is empty; release is attempted even when stop throws, and every
     * error is ignored.
     */
    public final void releaseCodecs() {
        while (true) {
            MediaCodec pending = this.codecsToRelease.pollFirst();
            if (pending != null) {
                try {
                    pending.stop();
                } catch (Throwable th) {
                } finally {
                    try {
                        pending.release();
                    } catch (Throwable th) {
                    }
                }
            } else {
                return;
            }
        }
    }

    @Override
    public final void close() {
        // Makes repeated calls harmless; only the first one runs the shutdown steps.
        if (this.closed) {
            return;
        }
        this.closed = true;
        this.running = false;
        this.disposing = false;
        this.sessionGeneration++;
        // Clearing the handler stops new method calls from reaching this object.
        this.channel.setMethodCallHandler(null);
        TextureRegistry.SurfaceProducer producer = this.surfaceProducer;
        this.surfaceProducer = null;
        if (producer != null) {
            producer.release();
        }
        // Final cleanup is handed to the decoder thread, where the codec callbacks also run.
        this.decoderHandler.post(new ReleaseTask(this, 0));
    }

    /**
     * Does nothing if a codec for the same key is already running; a different key throws, so the
     * codec type cannot change within a session.
     */
    public final void startCodec(DecoderChoice decoderChoice, boolean canStart) throws IOException {
        String mime = decoderChoice.mime;
        String codecKey = decoderChoice.codec;
        DecoderChoice current = this.activeDecoder;
        if (this.codec != null) {
            String name = current != null ? current.codec : null;
            if (!Objects.equals(name, codecKey)) {
                throw new IllegalStateException("Video codec changed during the session");
            }
            return;
        }
        // Starting is deferred until it is allowed and a Surface exists; the key-frame flag makes
        // the eventual start begin on a key frame.
        if (!canStart || this.outputSurface == null) {
            this.needsKeyFrame = true;
            return;
        }
        String codecName = decoderChoice.name;
        MediaFormat format = MediaFormat.createVideoFormat(mime, this.currentWidth, this.currentHeight);
        if (decoderChoice.adaptivePlayback) {
            if (this.maxWidth > 0 && this.maxHeight > 0) {
                format.setInteger("max-width", this.maxWidth);
                format.setInteger("max-height", this.maxHeight);
            }
        }
        // Input buffer size is width*height clamped to 2 to 32 MiB, e.g. 1920x1080 gives
        // 2,073,600, raised to 2,097,152, while 3840x2160 stays at 8,294,400.
        format.setInteger("max-input-size", Math.min(1024 * 1024 * 32, Math.max(1024 * 1024 * 2, this.currentWidth * this.currentHeight)));
        format.setInteger("color-standard", MediaFormat.COLOR_STANDARD_BT709);
        format.setInteger("color-range", MediaFormat.COLOR_RANGE_LIMITED);
        format.setInteger("color-transfer", MediaFormat.COLOR_TRANSFER_SDR_VIDEO);
        // Low latency mode is requested only on API 30 and later, and only if the decoder reports
        // the feature; lookup errors just leave it off.
        if (Build.VERSION.SDK_INT >= 30) {
            boolean lowLatency = false;
            try {
                MediaCodecInfo mediaCodecInfo = null;
                for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                    if (Objects.equals(info.getName(), codecName)) {
                        mediaCodecInfo = info;
                        break;
                    }
                }
                MediaCodecInfo.CodecCapabilities capabilitiesForType;
                lowLatency = mediaCodecInfo != null
                        && (capabilitiesForType = mediaCodecInfo.getCapabilitiesForType(mime)) != null
                        && capabilitiesForType.isFeatureSupported("low-latency");
            } catch (Throwable t) {
            }
            if (lowLatency) {
                format.setInteger("low-latency", 1);
            }
        }
        releaseCodecs();
        MediaCodec created = MediaCodec.createByCodecName(codecName);
        try {
            // Callbacks are bound to decoderHandler, so every codec event runs on the decoder
            // thread.
            created.setCallback(new DecoderCallback(this), decoderHandler);
            created.configure(format, outputSurface, null, 0);
            created.start();
        } catch (Throwable th) {
            try {
                created.release();
            } catch (Throwable ignored) {
            }
            throw th;
        }
        this.codec = created;
        this.activeDecoder = decoderChoice;
        this.needsKeyFrame = false;
        Log.i("PelriTecVideo", "Started " + codecKey + " decoder " + codecName + " " + (decoderChoice.hardwareAccelerated ? "(hardware)" : "(software)"));
    }

    /**
     * Always resets the codec first. Up to three recoverable errors in a row are counted as
     * recoveries; after that, or for any unrecoverable error, errorMessage is set instead.
     */
    public final void handleCodecError(IllegalStateException codecError, boolean recoverable) {
        resetCodec();
        if (recoverable && this.consecutiveErrorCount < 3) {
            this.consecutiveErrorCount++;
            this.recoveryCount++;
            Log.w("PelriTecVideo", "Recovering MediaCodec and requesting an IDR (" + this.consecutiveErrorCount + "/3)", codecError);
            return;
        }
        String message = codecError.getMessage();
        this.errorMessage = "Android MediaCodec failed: ".concat(message == null ? codecError.getClass().getSimpleName() : message);
        Log.e("PelriTecVideo", "MediaCodec failed unrecoverably", codecError);
    }

    /**
     * Same retry rule as handleCodecError, but a recovery also posts a frame report requesting a
     * key frame, and a final failure is sent to the submission's result as "decoder_failure".
     */
    public final void handleDecodeError(Submission submission, IllegalStateException codecError, boolean recoverable) {
        resetCodec();
        if (recoverable && this.consecutiveErrorCount < 3) {
            this.consecutiveErrorCount++;
            this.recoveryCount++;
            Log.w("PelriTecVideo", "Recovering MediaCodec and requesting an IDR (" + this.consecutiveErrorCount + "/3)", codecError);
            enqueueFrameDefault(this, submission, submission.data.length, 0L, 56);
            return;
        }
        MethodChannel.Result result = submission.result;
        String message = codecError.getMessage();
        reportFailure("decoder_failure", "Android MediaCodec failed: ".concat(message == null ? codecError.getClass().getSimpleName() : message), result);
    }

    public final void reportFailure(String code, String message, MethodChannel.Result result) {
        // Delivery of the failure to the result happens on the main thread.
        this.mainHandler.post(new ClipboardTask(result, code, message, 4));
    }

    /**
     * Takes a snapshot of queue, codec and frame counters on the calling thread and posts it to
     * the main thread in a FrameReportTask.
     */
    public final void enqueueFrame(Submission submission, boolean framePublished, int byteCount, long copyDurationUs, long queueWaitUs, long decodeUs, boolean requestKeyFrame) {
        long handoffElapsedRealtimeNs = SystemClock.elapsedRealtimeNanos();
        int width = Math.max(1, this.renderedWidth);
        int height = Math.max(1, this.renderedHeight);
        long decodedGpuBytes = (long) width * height * 4L;
        AccessUnitQueue unitQueue = this.accessUnitQueue;
        long queuedUnits = unitQueue.units.size();
        int pendingInputUnits = unitQueue.units.size();
        PresentationTracker tracker = this.presentationTracker;
        LinkedHashMap<Long, TimedPacket> inflight = tracker.inflight;
        Long latestOutputUs = tracker.latestOutputUs;
        // Units queued after the newest decoded output are still inside the codec.
        int codecOutstandingUnits;
        // Counts tracked times newer than the latest output, e.g. tracked {100, 200, 300} with
        // latest output 200 gives 1; before any output every tracked unit counts.
        if (latestOutputUs != null) {
            long latest = latestOutputUs;
            codecOutstandingUnits = 0;
            for (Long presentationTimeUs : inflight.keySet()) {
                if (presentationTimeUs > latest && ++codecOutstandingUnits < 0) {
                    throw new ArithmeticException("Count overflow has happened.");
                }
            }
        } else {
            codecOutstandingUnits = inflight.size();
        }
        if (pendingInputUnits < 0) {
            throw new IllegalArgumentException("pendingInputUnits must not be negative");
        }
        if (codecOutstandingUnits < 0) {
            throw new IllegalArgumentException("codecOutstandingUnits must not be negative");
        }
        // Math.addExact throws instead of wrapping if the sum overflows.
        long outstandingUnits = Math.addExact(pendingInputUnits, codecOutstandingUnits);
        long framesRendered = this.frameCounter.frameCount;
        long framesSkipped = this.skippedFrameCount;
        this.mainHandler.post(new FrameReportTask(submission, framePublished, byteCount, copyDurationUs, queueWaitUs, decodeUs, this, handoffElapsedRealtimeNs, decodedGpuBytes, requestKeyFrame, queuedUnits, outstandingUnits, framesRendered, framesSkipped, width, height));
    }

    /**
     * Keeps filling while both a free input buffer and a queued unit exist; each unit is removed
     * from the queue only when it is consumed or dropped.
     */
    public final void feedInputBuffers() {
        MediaCodec activeCodec = this.codec;
        if (activeCodec == null) {
            return;
        }
        while (true) {
            if (this.freeInputBuffers.isEmpty()) {
                return;
            }
            ArrayDeque<InputFrame> units = this.accessUnitQueue.units;
            if (units.isEmpty()) {
                return;
            }
            Integer freeIndex = this.freeInputBuffers.peekFirst();
            if (freeIndex == null) {
                return;
            }
            int index = freeIndex;
            InputFrame frame = units.peekFirst();
            if (frame == null) {
                return;
            }
            byte[] data;
            ByteBuffer inputBuffer;
            try {
                data = frame.data;
                inputBuffer = activeCodec.getInputBuffer(index);
            } catch (MediaCodec.CodecException e) {
                handleCodecError(e, e.isRecoverable() || e.isTransient());
                return;
            } catch (IllegalStateException e) {
                handleCodecError(e, true);
                return;
            }
            // A null buffer discards that index but keeps the unit for the next free index.
            if (inputBuffer == null) {
                this.freeInputBuffers.pollFirst();
                continue;
            }
            // An oversized unit is dropped but its index is kept, and a key frame is needed
            // because later units may depend on the dropped one.
            if (data.length > inputBuffer.capacity()) {
                units.pollFirst();
                this.needsKeyFrame = true;
                Log.w("PelriTecVideo", "Dropping " + data.length + " byte access unit: decoder input buffer holds " + inputBuffer.capacity() + " bytes");
                continue;
            }
            this.freeInputBuffers.pollFirst();
            units.pollFirst();
            long copyStartNs = SystemClock.elapsedRealtimeNanos();
            ((Buffer) inputBuffer).clear();
            inputBuffer.put(data);
            this.lastCopyDurationUs = Math.max(0L, (SystemClock.elapsedRealtimeNanos() - copyStartNs) / 1000L);
            // Presentation times must strictly increase.
            long presentationTimeUs = this.lastInputTimeUs = Math.max(SystemClock.elapsedRealtimeNanos() / 1000L, this.lastInputTimeUs + 1L);
            try {
                activeCodec.queueInputBuffer(index, 0, data.length, presentationTimeUs, 0);
            } catch (MediaCodec.CodecException e) {
                handleCodecError(e, e.isRecoverable() || e.isTransient());
                return;
            } catch (IllegalStateException e) {
                handleCodecError(e, true);
                return;
            }
            long receivedAtNs = frame.receivedAtNs;
            boolean shouldPresent = frame.shouldPresent;
            PresentationTracker tracker = this.presentationTracker;
            LinkedHashMap<Long, TimedPacket> inflight = tracker.inflight;
            // Keep at most 64 tracked units, remembering the newest evicted timestamp.
            while (inflight.size() >= 64) {
                Iterator<Long> keys = inflight.keySet().iterator();
                if (!keys.hasNext()) {
                    break;
                }
                Long oldest = keys.next();
                long oldestUs = oldest;
                inflight.remove(oldest);
                Long evictedUpToUs = tracker.evictedUpToUs;
                if (evictedUpToUs != null && oldestUs <= evictedUpToUs) {
                    continue;
                }
                tracker.evictedUpToUs = oldest;
            }
            inflight.put(presentationTimeUs, new TimedPacket(receivedAtNs, shouldPresent));
        }
    }

    /**
     * Clears the shared fields before stopping the codec, so code reached during teardown already
     * sees no codec. Resetting the tracker keeps old presentation times from matching a new
     * codec's output.
     */
    public final void resetCodec() {
        MediaCodec localCodec = this.codec;
        this.codec = null;
        this.activeDecoder = null;
        this.accessUnitQueue.units.clear();
        this.freeInputBuffers.clear();
        PresentationTracker tracker = this.presentationTracker;
        tracker.inflight.clear();
        tracker.evictedUpToUs = null;
        tracker.latestOutputUs = null;
        tracker.lastAgeUs = 0L;
        this.lastCopyDurationUs = 0L;
        this.needsKeyFrame = true;
        if (localCodec != null) {
            // With deferred release, stop and release happen later on the decoder thread through
            // releaseCodecs.
            if (this.deferCodecRelease) {
                this.codecsToRelease.addLast(localCodec);
                this.decoderHandler.post(new ReleaseTask(this, 1));
                return;
            }
            try {
                localCodec.stop();
            } catch (Throwable th) {
            }
            try {
                localCodec.release();
            } catch (Throwable th) {
            }
        }
    }

    /**
     * frameAvailable is set on every call, even when a render is already pending, so a frame that
     * arrives during a pending render is not lost.
     */
    public final void scheduleRender(long generation) {
        this.frameAvailable.set(true);
        if (!this.renderPending.compareAndSet(false, true)) {
            return;
        }
        this.mainHandler.post(new FrameTask(this, generation, 0));
    }
}
