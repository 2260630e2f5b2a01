/*
 * Decodes Opus packets with a MediaCodec decoder and plays the PCM through a streaming 16-bit
 * stereo AudioTrack. Work runs on a dedicated playback HandlerThread, while replies go through the
 * main-thread handler and a MethodChannel registered in the constructor. configure builds the
 * decoder and track, decodePacket feeds one packet and writes each ready output frame via
 * writeDecodedPcm, and releaseDecoder tears both down. The counters are atomics that getStats
 * reads. close bumps generation, closes the queue and posts a shutdown task.
 */
package app.pelritec.video;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import kotlin.Pair;
import kotlin.collections.MapsKt;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import app.bridge.MethodChannelHandler;
import kotlin.text.Charsets;

public final class OpusPlayback implements AutoCloseable {
    public final MethodChannel channel;
    public final Handler mainHandler;
    public final HandlerThread playbackThread;
    public final Handler playbackHandler;

    /**
     * Volatile because close nulls it while tasks on the playback thread read it.
     */
    public volatile BoundedFrameQueue packetQueue;
    /**
     * Keeps more than one drain task from being posted; PlaybackTask clears it when a drain ends.
     */
    public final AtomicBoolean drainScheduled = new AtomicBoolean(false);
    /**
     * Counts packets dropped because no input buffer came free in time, plus failed PCM writes.
     */
    public final AtomicLong overflowCount = new AtomicLong(0L);
    public final AtomicLong playedCount = new AtomicLong(0L);
    /**
     * Highest underrun count seen from the track, raised through UnderrunMaxOperator and never
     * lowered.
     */
    public final AtomicLong underrunCount = new AtomicLong(0L);
    public final AtomicLong resyncCount = new AtomicLong(0L);
    public final AtomicReference<String> error = new AtomicReference<String>(null);

    public MediaCodec decoder;
    public AudioTrack audioTrack;
    public String decoderName = "";
    public int trackBufferBytes = 0;
    public boolean playing = false;
    public int primeCount = 0;
    /**
     * Presentation time for the next input packet, advanced 20000 microseconds per packet.
     */
    public long nextPtsUs = 0L;
    public boolean ready = false;
    public boolean initializing = false;
    public boolean aborted = false;
    public boolean backgrounded = false;
    public boolean closed = false;
    /**
     * Bumped by close so a pending AudioInitTask can tell its start was superseded.
     */
    public long generation = 0L;
    public long lastBlockWarnMs = Long.MIN_VALUE;

    public OpusPlayback(FlutterEngine flutterEngine) {
        mainHandler = new Handler(Looper.getMainLooper());
        // getLooper has no looper until the thread is started, so start must come first.
        HandlerThread thread = new HandlerThread("PelriTecOpusPlayback"); thread.start(); playbackThread = thread;
        playbackHandler = new Handler(playbackThread.getLooper());
        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "amaging_remote/pelritec_audio");
        channel.setMethodCallHandler(new MethodChannelHandler(10, this));
    }

    public final Map getStats() {
        return MapsKt.mapOf(
            new Pair("overflowPackets", overflowCount.get()),
            new Pair("playedPackets", playedCount.get()),
            new Pair("underruns", underrunCount.get()),
            new Pair("outputResyncs", resyncCount.get()),
            new Pair("backgrounded", backgrounded));
    }

    /**
     * Any previous decoder and track are freed first. If a later step throws, the fields already
     * assigned stay set, so the caller must call releaseDecoder, as AudioInitTask does.
     */
    public final void configure(PelriTecAudioConfiguration config) throws IOException {
        int sampleRate = config.sampleRate; int channels = config.channels;
        releaseDecoder();
        MediaFormat format = MediaFormat.createAudioFormat("audio/opus", sampleRate, channels);
        format.setInteger("max-input-size", 16384);
        // Opus identification header passed as csd-0
        ByteBuffer head = ByteBuffer.allocate(19).order(ByteOrder.LITTLE_ENDIAN);
        byte[] idBytes = "OpusHead".getBytes(Charsets.UTF_8);
        head.put(idBytes); head.put((byte) 1); head.put((byte) channels); head.putShort((short) 0);
        head.putInt(sampleRate); head.putShort((short) 0); head.put((byte) 0);
        format.setByteBuffer("csd-0", ByteBuffer.wrap(head.array()));
        // codec delay and seek pre-roll, in nanoseconds
        ByteBuffer pre = ByteBuffer.allocate(8).order(ByteOrder.nativeOrder()).putLong(0L); pre.flip(); format.setByteBuffer("csd-1", pre);
        ByteBuffer seek = ByteBuffer.allocate(8).order(ByteOrder.nativeOrder()).putLong(80000000L); seek.flip(); format.setByteBuffer("csd-2", seek);

        MediaCodec created = MediaCodec.createDecoderByType("audio/opus");
        boolean ok = false;
        // If configure or start fails, the new codec is released here, because it is not yet
        // stored in decoder.
        try { created.configure(format, null, null, 0); created.start(); ok = true; }
        finally { if (!ok) { try { created.release(); } catch (Throwable ignored) {} } }
        // Held from here on, so the caller's releaseDecoder frees it when a later step throws.
        decoder = created;

        // Buffer sizing and the track format use stereo 16-bit PCM, matching the 2-channel output
        // that decodePacket requires.
        int min = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        if (min <= 0) throw new IllegalStateException("AudioTrack reported an invalid minimum buffer: " + min);
        // This leaves room for three frames of 16-bit samples. With 2 channels and 960 samples
        // that is 2*960*2*3 = 11520 bytes, which is used when it is larger than the platform
        // minimum.
        int frameBytes = channels * config.frameSamples * 2 * 3;
        int bufferBytes = Math.max(min, frameBytes);

        AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
        AudioFormat pcmFormat = new AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT).setSampleRate(sampleRate).setChannelMask(AudioFormat.CHANNEL_OUT_STEREO).build();
        AudioTrack track;
        // The builder with low-latency performance mode needs API 26; older versions use the
        // constructor with session id 0.
        if (Build.VERSION.SDK_INT >= 26) {
            track = new AudioTrack.Builder().setAudioAttributes(attributes).setAudioFormat(pcmFormat).setBufferSizeInBytes(bufferBytes).setTransferMode(AudioTrack.MODE_STREAM).setPerformanceMode(AudioTrack.PERFORMANCE_MODE_LOW_LATENCY).build();
        } else {
            track = new AudioTrack(attributes, pcmFormat, bufferBytes, AudioTrack.MODE_STREAM, 0);
        }
        // Stored before the state check so releaseDecoder also frees a track that failed to
        // initialize.
        audioTrack = track;
        if (track.getState() != AudioTrack.STATE_INITIALIZED) throw new IllegalStateException("AudioTrack failed to initialize");
        decoderName = created.getName(); trackBufferBytes = bufferBytes; playing = false; primeCount = 0; nextPtsUs = 0L;
    }

    public final void decodePacket(byte[] packet) {
        MediaCodec codec = decoder;
        if (codec == null) throw new IllegalStateException("Opus decoder is unavailable");
        int timeoutUs = 5000;
        int index = codec.dequeueInputBuffer(timeoutUs);
        // If no input buffer is free after 5 ms, the packet is dropped and counted as overflow,
        // not retried.
        if (index < 0) { overflowCount.incrementAndGet(); return; }
        ByteBuffer input = codec.getInputBuffer(index);
        if (input == null) throw new IllegalStateException("Opus decoder returned no input buffer");
        if (packet.length > input.capacity()) throw new IllegalStateException("Opus packet exceeds MediaCodec input capacity");
        input.clear(); input.put(packet);
        // Timestamps run 0, 20000, 40000 and so on, one step per packet.
        codec.queueInputBuffer(index, 0, packet.length, nextPtsUs, 0); nextPtsUs += 20000L;

        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            // The first dequeue may wait 5 ms. After that the timeout drops to 0, so the loop only
            // collects output already ready. It stops at the first status that is not a buffer, a
            // format change or buffers-changed.
            int status = codec.dequeueOutputBuffer(info, timeoutUs);
            if (status >= 0) {
                try {
                    // Empty and codec-config buffers are skipped, and the finally returns the
                    // buffer to the codec even when the write throws.
                    if ((info.size > 0) && ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0)) {
                        ByteBuffer output = codec.getOutputBuffer(status);
                        if (output == null) throw new IllegalStateException("Opus decoder returned no PCM buffer");
                        writeDecodedPcm(output, info);
                    }
                } finally { codec.releaseOutputBuffer(status, false); }
            } else if (status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat format = codec.getOutputFormat();
                int sampleRate = format.getInteger("sample-rate"); int channels = format.getInteger("channel-count");
                // writeDecodedPcm assumes 48 kHz stereo frames, so any other output format is
                // fatal.
                if (sampleRate != 48000 || channels != 2) throw new IllegalStateException("Opus decoder changed format to " + sampleRate + " Hz/" + channels + " ch");
            } else if (status != MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                break;
            }
            timeoutUs = 0;
        }

        AudioTrack track = audioTrack;
        // Taking the max keeps the stored count from going down, for example after the track is
        // replaced.
        if (track != null) { underrunCount.updateAndGet(new UnderrunMaxOperator(track.getUnderrunCount())); }
    }

    public final void writeDecodedPcm(ByteBuffer output, MediaCodec.BufferInfo info) {
        // 3840 bytes is 960 samples × 2 channels × 2 bytes, one 20 ms frame at 48 kHz, matching
        // the 20000 µs step.
        if (info.size != 3840) throw new IllegalStateException("Decoded Opus frame has " + info.size + " bytes; expected 3840");
        AudioTrack track = audioTrack;
        if (track == null) throw new IllegalStateException("AudioTrack is unavailable");
        output.position(info.offset); output.limit(info.offset + info.size);
        int written = 0;
        while (written < info.size) {
            // A positive return adds to written, and a zero or negative return ends the loop.
            // written then holds that code if nothing was written yet, or the partial count
            // otherwise. Either way it differs from info.size.
            int chunk = track.write(output, info.size - written, AudioTrack.WRITE_BLOCKING);
            if (chunk > 0) { written += chunk; continue; } else { if (written == 0) { written = chunk; break; } break; }
        }
        if (written != info.size) {
            overflowCount.incrementAndGet();
            int requested = info.size; long total = resyncCount.incrementAndGet();
            long now = SystemClock.elapsedRealtime();
            boolean shouldLog = lastBlockWarnMs == Long.MIN_VALUE || (now - lastBlockWarnMs) >= 5000L;
            if (shouldLog) { lastBlockWarnMs = now;
                BoundedFrameQueue queue = packetQueue; Log.w("PelriTecAudio", "AudioTrack blocking write failed (" + written + "/" + requested + "); discarding partial PCM and resetting the route (resyncs=" + total + ", queued=" + (queue != null ? queue.size() : 0) + ")"); }
            // The partial frame is discarded by pausing and flushing. Priming restarts, so
            // playback resumes only after two full frames.
            if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) { track.pause(); }
            track.flush(); playing = false; primeCount = 0; return;
        }
        // start the track once two frames have been written
        if (!playing) { primeCount++; if (primeCount >= 2) { track.play(); playing = true; } }
        playedCount.incrementAndGet();
    }

    /**
     * Fields are cleared before the teardown calls, and each call swallows its own exception. A
     * repeated call finds nothing to free, and a failing stop still reaches release.
     */
    public final void releaseDecoder() {
        MediaCodec codec = decoder; decoder = null;
        if (codec != null) { try { codec.stop(); } catch (Throwable ignored) {} try { codec.release(); } catch (Throwable ignored) {} }
        AudioTrack track = audioTrack; audioTrack = null;
        if (track != null) { try { track.pause(); track.flush(); track.stop(); } catch (Throwable ignored) {} try { track.release(); } catch (Throwable ignored) {} }
        playing = false; primeCount = 0; nextPtsUs = 0L; trackBufferBytes = 0; decoderName = ""; lastBlockWarnMs = Long.MIN_VALUE;
    }

    /**
     * Returns at once after the first call. Pending playback tasks are removed before the shutdown
     * task is posted, so the thread releases the decoder and quits without running queued drains.
     */
    public final void close() {
        if (closed) return; closed = true; ready = false; initializing = false; aborted = false;
        generation++; channel.setMethodCallHandler(null);
        BoundedFrameQueue q = packetQueue; if (q != null) { q.close(); } packetQueue = null;
        playbackHandler.removeCallbacksAndMessages(null);
        playbackHandler.post(new PlaybackTask(this, 2));
    }
}
