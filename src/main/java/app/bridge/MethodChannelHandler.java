/*
 * Routes Flutter platform-channel traffic and Play services task callbacks through one class. An
 * integer tag picks the behaviour, and the target object supplies the state. Method calls with tag
 * 9 go to a clipboard handler, tag 10 to Opus audio playback, and any other tag to a video
 * decoder. The playback and decoder branches check arguments and update the target's flags on the
 * calling thread. They then post the rest of the work to the target's handler, together with a
 * generation number and usually the MethodChannel.Result, which that task answers later. The same
 * class also forwards task success, task failure and key-event replies to the callbacks held in
 * target.
 */
package app.bridge;

import io.flutter.embedding.engine.systemchannels.KeyEventChannel;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import android.os.SystemClock;
import android.util.Log;

import callbacks.ResultCallbacks;

import app.pelritec.video.AudioInitTask;
import app.pelritec.video.BoundedFrameQueue;
import app.pelritec.video.ClipboardHandler;
import app.pelritec.video.DecoderChoice;
import app.pelritec.video.FrameDecodeTask;
import app.pelritec.video.PelriTecAudioConfiguration;
import app.pelritec.video.PelriTecDecoder;
import app.pelritec.video.PacketOfferResult;
import app.pelritec.video.OpusPlayback;
import app.pelritec.video.PlaybackStopTask;
import app.pelritec.video.PlaybackTask;
import app.pelritec.video.ResetTask;
import app.pelritec.video.SurfaceTask;
import app.pelritec.video.SurfaceUpdateTask;
import app.pelritec.video.TextureSurfaceCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance serves one role, fixed by tag at construction. target must have the type that role
 * casts to, because onMethodCall, reply and onFailure cast it without checking.
 */
public final class MethodChannelHandler implements 
                                OnSuccessListener, 
                                OnFailureListener,
                                BasicMessageChannel.Reply, 
                                MethodChannel.MethodCallHandler { 
    /**
     * Selects the branch of onMethodCall: 9 for clipboard, 10 for audio playback, and any other
     * value for the video decoder.
     */
    public final int tag;
    /**
     * The object the chosen role acts on. For reply it is another MethodChannelHandler whose own
     * target is a KeyEventChannel.EventResponseHandler.
     */
    public final Object target;

    public MethodChannelHandler(int tag, Object target) {
        this.tag = tag;
        this.target = target;
    }

    /**
     * Every tag passes the result to the target function, such as the credential-provider
     * callback of tag 2.
     */
    @Override
    public void onSuccess(Object res) {
        ((Function1) target).invoke(res);
    }

    /**
     * A key event counts as handled only when the framework's reply is a JSON object whose handled
     * field is true. A null reply, or one that makes getBoolean throw, reports false, and the
     * response handler is still called after a parse failure.
     */
    @Override
    public void reply(Object result) {
        final var keyHandler = (MethodChannelHandler) this.target;
        boolean handled = false;
        if (result != null) {
            try {
                final var json = (JSONObject) result;
                handled = json.getBoolean("handled");
            } catch (JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        ((KeyEventChannel.EventResponseHandler) keyHandler.target).onFrameworkResponse(handled);
    }

    /**
     * Ends a failed authorization: the exception's message becomes the detail of an
     * AUTHORIZE_FAILURE passed to the callback through ResultCallbacks.
     */
    @Override
    public void onFailure(Exception e) {
        AuthorizeCallback callback = (AuthorizeCallback) this.target;
        ResultCallbacks.completeWith(callback, new AuthorizeFailure(AuthorizeFailureType.AUTHORIZE_FAILURE, e.getMessage(), null));
    }
    
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (tag) {
            // Clipboard calls. A closed handler answers null, so calls that arrive during shutdown
            // finish without an error.
            case 9 -> {
                ClipboardHandler handler = (ClipboardHandler) target;
                if (handler.closed) {
                    result.success(null);
                    return;
                }

                try {
                    String method = call.method;
                    if (method != null) {
                        switch (method) {
                            case "readClipboard" -> {
                                handler.readClipboard(call, result);
                                return;
                            }
                            case "writeImage" -> {
                                handler.writeImage(call, result);
                                return;
                            }
                            case "writeText" -> {
                                handler.writeText(call, result);
                                return;
                            }
                        }
                    }
                    // Reached for a null method name or for any name other than the three
                    // supported ones.
                    result.notImplemented();
                } catch (Throwable error) {
                    // A throw inside a clipboard method is logged and answered with success(null)
                    // rather than an error, so the Dart side sees a null result.
                    Log.w("AmagingClipboard", "Clipboard call " + call.method + " failed", error);
                    result.success(null);
                }
            }
            // Opus audio playback: initialize, submit, stats and dispose.
            case 10 -> {
                OpusPlayback playback = (OpusPlayback) target;
                String method = call.method;
                if (method != null) {
                    switch (method) {
                        case "initialize" -> {
                            if (playback.closed) {
                                result.error(
                                    "engine_closed",
                                    "Flutter engine is shutting down",
                                    null
                                );
                                return;
                            }
                            // initialize is accepted only while initializing, ready and aborted
                            // are all false. A dispose still in progress (aborted set) therefore
                            // also blocks it.
                            if (playback.initializing || playback.ready || playback.aborted) {
                                result.error(
                                    "already_initialized",
                                    "PelriTec audio playback is already active or changing state",
                                    null
                                );
                                return;
                            }

                            // A missing numeric argument becomes -1, which then fails the format
                            // checks below. A non-integer number is truncated by intValue, so
                            // 48000.9 becomes 48000.
                            final Number sampleRateArg = (Number) call.argument("sampleRate");
                            final int sampleRate = sampleRateArg != null ? sampleRateArg.intValue() : -1;
                            final Number channelsArg = (Number) call.argument("channels");
                            final int channels = channelsArg != null ? channelsArg.intValue() : -1;
                            final Number frameSamplesArg = (Number) call.argument("frameSamples");
                            final int frameSamples = frameSamplesArg != null ? frameSamplesArg.intValue() : -1;
                            final Number maxQueuedPacketsArg = (Number) call.argument("maxQueuedPackets");
                            final int maxQueuedPackets = maxQueuedPacketsArg != null ? maxQueuedPacketsArg.intValue() : -1;
                            final var config = new PelriTecAudioConfiguration(
                                sampleRate,
                                channels,
                                frameSamples,
                                maxQueuedPackets
                            );

                            String formatFailure = null;
                            
                            // The checks run in order and only the first mismatch is reported.
                            // maxQueuedPackets must lie in 1..8, since 9 already fails.
                            if (sampleRate != 48000) {
                                formatFailure = "sampleRate must be 48000 Hz";
                            } else  if (channels != 2) {
                                formatFailure = "channels must be stereo";
                            } else  if (frameSamples != 960) {
                                formatFailure = "frameSamples must be 960 (20 ms)";
                            } else if (maxQueuedPackets < 1 || maxQueuedPackets >= 9) {
                                formatFailure = "maxQueuedPackets must be between 1 and 8";
                            } 
                                
                            if (formatFailure != null) {
                                result.error(
                                    "invalid_audio_format",
                                    formatFailure,
                                    null
                                );
                                return;
                            }
                            
                            // initializing is set before the init task is posted, so a second
                            // initialize arriving meanwhile gets already_initialized.
                            playback.initializing = true;
                            // The bumped value travels with the init task. A dispose bumps
                            // playback.generation again, which leaves that task holding a stale
                            // number.
                            playback.generation = playback.generation + 1;
                            final long generation = playback.generation;
                            // Each session gets a new queue whose capacity is the validated
                            // maxQueuedPackets.
                            final var packetQueue = new BoundedFrameQueue(maxQueuedPackets);
                            // A session started while backgrounded drains its new queue before the
                            // queue is published on playback.
                            if (playback.backgrounded) {
                                packetQueue.drain();
                            }
                            playback.packetQueue = packetQueue;
                            // The error text and all four counters are reset, so stats for the new
                            // session start from zero.
                            playback.error.set(null);
                            playback.overflowCount.set(0L);
                            playback.playedCount.set(0L);
                            playback.underrunCount.set(0L);
                            playback.resyncCount.set(0L);
                            // The init task receives result and answers it; this branch returns
                            // without replying.
                            playback.playbackHandler.post(new AudioInitTask(playback, config, packetQueue, generation, result));
                            return;
                        }
                        case "submit" -> {
                            // submit needs a ready session that is neither closed nor aborted.
                            if (!playback.ready || playback.closed || playback.aborted) {
                                result.error(
                                    "not_initialized",
                                    "PelriTec audio playback is not initialized",
                                    null
                                );
                                return;
                            }

                            // A failure recorded in playback.error is reported on every later
                            // submit until the next initialize clears it.
                            String failure = (String) playback.error.get();
                            if (failure != null) {
                                result.error("audio_playback_failed", failure, null);
                                return;
                            }
                            if (playback.backgrounded) {
                                result.error("app_backgrounded", "PelriTec audio is suspended while the app is backgrounded", null);
                                return;
                            }

                            final byte[] packet = (byte[]) call.argument("data");                            
                            // Opus TOC decoder
                            final Integer frameSamples;                                     
                            
                            // A packet that is null, empty or over 16384 bytes is rejected before
                            // its first byte is read.
                            if (packet == null || packet.length == 0 || packet.length > 16384) {
                                frameSamples = null;
                            } else {
                                // The top five bits of the first byte are the Opus configuration
                                // number, and the low two bits are the frame-count code.
                                final int toc = packet[0] & 0xFF; // unsigned byte
                                final int config = toc >>> 3; // TOC config
                                // Samples per frame at 48 kHz. Configs 16-31 give 120, 240, 480 or
                                // 960, chosen by the low two bits. Configs 12-15 give 480 or 960,
                                // chosen by the lowest bit. Configs 0-11 give 480, 960, 1920 or
                                // 2880. For example, TOC byte 0xFC has config 31, so 120 << 3 =
                                // 960.
                                final int samplesPerFrame = config >= 16 ?
                                    (120 << (config & 0x03)) :
                                    config >= 12 ?
                                        (480 << (config & 0x01)) :
                                        (config & 0x03) != 0 ? 
                                            ((config & 0x03) != 1 ?
                                                ((config & 0x03) != 2 ? 2880 : 1920) :
                                                960) : 
                                            480;

                                // frame packing determines frame count
                                final Integer frames = switch (toc & 0x03) {
                                    case 0 -> 1;
                                    case 1, 2 -> 2;
                                    // Code 3 takes the frame count from the low six bits of the
                                    // second byte. A one-byte packet therefore yields null, and a
                                    // count of 0 is rejected below.
                                    default -> {
                                        if (packet.length < 2) {
                                            yield null;
                                        }
                                            
                                        yield packet[1] & 0x3F;
                                    }
                                };

                                if (frames == null || frames <= 0) {
                                    frameSamples = null;
                                } else {
                                    final var totalSamples = frames * samplesPerFrame;
                                    // The total must lie in 1..5760 samples. For example, two
                                    // 2880-sample frames give 5760, which passes here and then
                                    // fails the 960 check below.
                                    if (totalSamples < 1 || totalSamples >= 5761) {
                                        frameSamples = null;
                                    } else {
                                        // let frameSamples be the number of samples in the Opus packet
                                        frameSamples = totalSamples;
                                    }
                                }
                            }
                            
                            if (packet == null || frameSamples == null) {
                                result.error(
                                    "invalid_opus_packet",
                                    "Opus packet is invalid",
                                    null
                                );
                                return;
                            }

                            // Only 20 ms packets are accepted. TOC 0xFC (code 0) gives 1 × 960 and
                            // passes, while 0xFD (code 1) gives 2 × 960 = 1920 and fails here.
                            if (frameSamples != 960) {
                                result.error(
                                    "invalid_opus_frame_size",
                                    "Opus packet must represent exactly 960 samples (20 ms)",
                                    null
                                );
                                return;
                            }

                            // The field is read once into a local, so the offer below uses the
                            // same queue that was null-checked here.
                            final var queue = playback.packetQueue;
                            if (queue == null) {
                                result.error(
                                    "not_initialized",
                                    "Audio queue is unavailable",
                                    null
                                );
                                return;
                            }

                            // The queue keeps its own copy of the bytes, separate from the array
                            // passed in the call.
                            final byte[] copy = Arrays.copyOf(packet, packet.length);
                            final PacketOfferResult access;
                            // The closed and suspended flags are read under the queue's own lock,
                            // together with the insert. For other code that locks the same queue,
                            // the check and the offer happen as one step.
                            synchronized (queue) {
                                if (queue.closed) {
                                    access = PacketOfferResult.REJECTED_DISPOSED;
                                } else if (queue.suspended) {
                                    access = PacketOfferResult.REJECTED_SUSPENDED;
                                } else {
                                    // a full queue drops its oldest packet
                                    final boolean full = queue.items.size() == queue.capacity;
                                    // With capacity 3 and 3 packets queued, the oldest packet is
                                    // removed before the add and the result is DROPPED_OLDEST.
                                    if (full) {
                                        queue.items.removeFirst();
                                    }
                                    queue.items.addLast(copy);
                                    access = full ? PacketOfferResult.DROPPED_OLDEST : PacketOfferResult.ACCEPTED;
                                }
                            }
                            boolean droppedOldest = false;

                            switch (access) {
                                case ACCEPTED -> {
                                }
                                case DROPPED_OLDEST -> {
                                    // The packet that was pushed out is counted, and the drop is
                                    // reported in this response as droppedOlderPacket.
                                    playback.overflowCount.incrementAndGet();
                                    droppedOldest = true;
                                }
                                case REJECTED_SUSPENDED -> {
                                    result.error(
                                        "app_backgrounded",
                                        "PelriTec audio is suspended",
                                        null
                                    );
                                    return;
                                }
                                case REJECTED_DISPOSED -> {
                                    result.error(
                                        "not_initialized",
                                        "PelriTec audio queue was disposed",
                                        null
                                    );
                                    return;
                                }
                            }

                            // A drain task is posted only when this call flips drainScheduled from
                            // false to true, so a burst of submits shares one pending task.
                            if (playback.drainScheduled.compareAndSet(false, true)) {
                                playback.playbackHandler.post(new PlaybackTask(playback, 3));
                            }

                            // The current stats are copied into an ordered map and two per-call
                            // entries are added. A key that already exists in the stats is
                            // overwritten.
                            final var stats = new LinkedHashMap<String, Object>(playback.getStats());
                            stats.putAll(MapsKt.mapOf(new Pair[] {
                                new Pair("droppedOlderPacket", droppedOldest),
                                new Pair("queuedPackets", queue.size())
                            }));
                            result.success(stats);
                            return;
                        }
                        case "stats" -> {
                            result.success(playback.getStats());
                            return;
                        }
                        case "dispose" -> {
                            // Dispose with no session, or after close, succeeds without doing
                            // anything. A repeated dispose while aborted is set also succeeds at
                            // once.
                            if (
                                (!playback.ready && !playback.initializing) ||
                                playback.closed
                            ) {
                                result.success(null);
                                return;
                            }
                            if (playback.aborted) {
                                result.success(null);
                                return;
                            }
                            // State is cleared and generation is bumped synchronously, so a submit
                            // arriving before the stop task runs fails the ready check with
                            // not_initialized.
                            playback.aborted = true;
                            playback.ready = false;
                            playback.initializing = false;
                            playback.generation = playback.generation + 1;
                            final var queue = playback.packetQueue;
                            if (queue != null) {
                                // The queue is closed before the field is cleared, because a
                                // submit that already read the field offers into this same object.
                                queue.close();
                            }
                            playback.packetQueue = null;
                            // The stop task receives result and answers it.
                            playback.playbackHandler.post(new PlaybackStopTask(playback, result, 1));
                            return;
                        }
                        default -> {
                        }
                    }
                }

                // Reached for a null method name or for an unknown one.
                result.notImplemented();
            }
            // Video decoder, used for any tag other than 9 and 10: dispose, initialize and submit.
            default -> {
                PelriTecDecoder decoder = (PelriTecDecoder) target;
                String method = call.method;
                if (method != null) {
                    switch (method) {
                        case "dispose" -> {
                            // Disposing a decoder that is closed or not running succeeds without
                            // doing anything.
                            if (decoder.closed || !decoder.running) {
                                result.success(null);
                                return;
                            }
                            
                            // disposing stays set until the shutdown path clears it, and
                            // initialize is refused meanwhile.
                            if (decoder.disposing) {
                                result.error("dispose_in_progress", "PelriTec decoder shutdown is already running", null);
                                return;
                            }

                            // running is cleared and sessionGeneration is bumped at once. A submit
                            // arriving now fails with not_initialized, and generations captured by
                            // tasks posted earlier no longer match the current value.
                            decoder.disposing = true;
                            decoder.running = false;
                            ++decoder.sessionGeneration;
                            // The producer is detached from the decoder here and handed to the
                            // shutdown task, which also receives result to answer.
                            final var producer = decoder.surfaceProducer;
                            decoder.surfaceProducer = null;
                            decoder.decoderHandler.post(new SurfaceTask(decoder, producer, result));
                            return;
                        }
                        case "initialize" -> {
                            if (decoder.closed) {
                                result.error("engine_closed", "Flutter engine is shutting down", null);
                                return;
                            }

                            if (decoder.disposing) {
                                result.error("dispose_in_progress", "PelriTec video decoder is still shutting down", null);
                                return;
                            }

                            if (decoder.running) {
                                result.error("already_initialized", "PelriTec video decoder is already initialized", null);
                                return;
                            }

                            final Number widthArg = (Number) call.argument("width");
                            // Width and height are truncated to int. Missing values stay null and
                            // fail the check below.
                            Integer width = widthArg != null ? widthArg.intValue() : null;
                            final Number heightArg = (Number) call.argument("height");
                            Integer height = heightArg != null ? heightArg.intValue() : null;

                            // Each side must lie in 1..16384.
                            if (width   == null || 
                                height  == null || 
                                width   <= 0    || 
                                height  <= 0    || 
                                width   >  16384|| 
                                height  >  16384) {
                                result.error("invalid_dimensions", "Decoder dimensions are invalid", null);
                                return;
                            }

                            // No surface or state has been created yet when no decoder fits the
                            // size, so this error path needs no cleanup.
                            LinkedHashMap<String, DecoderChoice> decoderDict = PelriTecDecoder.findDecodersForSize(width, height);
                            if (decoderDict.isEmpty()) {
                                result.error("decoder_initialization_failed", "No compatible Android MediaCodec decoder is available", null);
                                return;
                            }

                            // Only h264 and h265 entries count as capable of dynamic resolution,
                            // and their codec names are reported as dynamicResolutionCodecs.
                            ArrayList<DecoderChoice> decoders = new ArrayList<>();
                            for (DecoderChoice it : decoderDict.values()) {
                                if (Intrinsics.areEqual(it.codec, "h264") || Intrinsics.areEqual(it.codec, "h265")) {
                                    decoders.add(it);
                                }
                            }
                            
                            Collection<String> dynamicResolutionCodecs = new ArrayList<>(decoders.size());
                            for (DecoderChoice it : decoders) {
                                dynamicResolutionCodecs.add(it.codec);
                            }

                            boolean hasDynamicResolutionDecoder = !dynamicResolutionCodecs.isEmpty();
                            // Only an explicit false disables dynamic resolution; a missing
                            // argument leaves it requested.
                            boolean hasDynamicResolutionDisabledRequest = Intrinsics.areEqual(call.argument("dynamicResolution"), Boolean.FALSE);
                            // dynamicResolutionEnabled in the reply is true only when the request
                            // did not disable it and at least one h264 or h265 decoder exists.
                            boolean hasDynamicResolutionUnsupportedRequest = hasDynamicResolutionDisabledRequest || !hasDynamicResolutionDecoder;                                             
                            // A limit of -1 lists every decoder without truncation, each as
                            // codec=name with its hardware or software tag.
                            String mappedString = CollectionsKt.joinToString(decoderDict.values(), ", ", "", "", -1, "...",
                                    it -> it.codec + "=" + it.name + (it.hardwareAccelerated ? " (hardware)" : " (software)"));
                            Log.i("PelriTecVideo", "Available decoders for " + width + "x" + height + ": " + mappedString);
                            // The producer, size hints, running flag and new generation are all
                            // set before the reply. A submit that follows this reply therefore
                            // passes the running check.
                            final var producer = decoder.flutterEngine.getRenderer().createSurfaceProducer();
                            producer.setSize(width, height);
                            decoder.videoWidthHint = width;
                            decoder.videoHeightHint = height;
                            decoder.running = true;
                            ++(decoder.sessionGeneration);
                            final var generation = decoder.sessionGeneration;
                            decoder.surfaceProducer = producer;
                            // The surface callback carries the decoder, the session generation and
                            // the producer.
                            final var surfaceCallback = new TextureSurfaceCallback();
                            surfaceCallback.owner = decoder;
                            surfaceCallback.generation = generation;
                            surfaceCallback.payload = producer;
                            producer.setCallback(surfaceCallback);
                            final var surface = producer.getSurface();
                            // Both tasks go to the same handler and run in posting order, so the
                            // decoder thread gets the surface before the reset that receives the
                            // size and decoder list.
                            decoder.decoderHandler.post(new SurfaceUpdateTask(decoder, generation, surface));
                            decoder.decoderHandler.post(new ResetTask(decoder, generation, decoderDict, width, height, !hasDynamicResolutionDisabledRequest, hasDynamicResolutionDecoder));
                            // The reply goes out at once with the texture id, the codec keys and
                            // the dynamic-resolution flags. Decoder setup continues in the posted
                            // tasks.
                            result.success(MapsKt.mapOf(new Pair[] {
                                new Pair("textureId", producer.id()),
                                new Pair("width", width),
                                new Pair("height", height),
                                new Pair("codecs", CollectionsKt.toList(decoderDict.keySet())), 
                                new Pair("dynamicResolutionSupported", hasDynamicResolutionDecoder),
                                new Pair("dynamicResolutionEnabled", !hasDynamicResolutionUnsupportedRequest && hasDynamicResolutionDecoder), 
                                new Pair("dynamicResolutionCodecs", dynamicResolutionCodecs)
                            }));
                            return;
                        }
                        case "submit" -> {
                            // submit needs a running decoder that is neither disposing nor closed.
                            if (!decoder.running || decoder.disposing || decoder.closed) {
                                result.error("not_initialized", "PelriTec video decoder is not initialized", null);
                                return;
                            }

                            final byte[] data = (byte[])call.argument("data");
                            final String codec = (String)call.argument("codec");
                            // Locale.US keeps lower-casing independent of the device language.
                            final String lowerCodec = codec != null ? codec.toLowerCase(Locale.US) : null;
                            final Number frameIndexArg = (Number) call.argument("frameIndex");
                            Long frameIndex = frameIndexArg != null ? frameIndexArg.longValue() : null;
                            final Number timestampArg = (Number) call.argument("timestamp");
                            Long timestamp = timestampArg != null ? timestampArg.longValue() : null;
                            Boolean keyFrame = (Boolean)call.argument("isKeyframe");                            
                            
                            // An access unit must be 1 byte to 32 MiB (33554432 = 32 × 1024 ×
                            // 1024). Every metadata field must also be present, and frameIndex
                            // must fit an unsigned 32-bit value, 0..4294967295.
                            if (data == null || data.length == 0 || data.length > 33554432) {
                                result.error("invalid_access_unit", "Compressed access unit is invalid", null);
                                return;
                            } else if (
                                lowerCodec      == null || 
                                frameIndex      == null || 
                                timestamp       == null || 
                                keyFrame        == null || 
                                frameIndex      <  0    || 
                                frameIndex      >  4294967295L) {
                                result.error("invalid_frame", "Encoded frame metadata is invalid", null);
                                return;
                            }
                                                        
                            // Frames are displayed unless display is explicitly false.
                            final var display = !Intrinsics.areEqual(call.argument("display"), Boolean.FALSE);
                            // elapsedRealtimeNanos is monotonic and keeps counting during deep
                            // sleep; it marks when the frame was handed to the decoder thread.
                            final var enqueuedAtNanos = SystemClock.elapsedRealtimeNanos();
                            // The frame carries the current generation, and the posted task
                            // answers result itself.
                            final long generation = decoder.sessionGeneration;
                            decoder.decoderHandler.post(new FrameDecodeTask(
                                    decoder,
                                    data, 
                                    lowerCodec,
                                    frameIndex, 
                                    timestamp, 
                                    keyFrame, 
                                    display, 
                                    enqueuedAtNanos, 
                                    generation, 
                                    result));
                            return;
                        }
                        default -> {
                        }
                    }
                }

                result.notImplemented();
            }
        }
    }
}
