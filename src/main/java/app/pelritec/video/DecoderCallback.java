/*
 * Relays asynchronous MediaCodec callbacks to a PelriTecDecoder and ignores any callback whose
 * codec is not the decoder's current one. While each forwarded callback runs, deferCodecRelease is
 * set, and a finally block clears it even if the handler throws. Free input buffer indices are
 * queued before feeding is triggered, and output buffers and errors go to the decoder's handlers.
 * A format change recomputes the decode size; with dynamic resolution enabled, it also updates the
 * current size and posts a resize task to the main handler.
 */
package app.pelritec.video;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

public final class DecoderCallback extends MediaCodec.Callback {
    public final PelriTecDecoder decoder;

    public DecoderCallback(PelriTecDecoder decoder) {
        this.decoder = decoder;
    }

    @Override
    public void onError(MediaCodec codec, MediaCodec.CodecException e) {
        // Callbacks from a codec that has since been replaced are dropped, so stale events never
        // reach the current session's state.
        if (codec != decoder.codec) {
            return;
        }
        decoder.deferCodecRelease = true;
        try {
            // The flag passed is true for recoverable or transient errors, so the handler can tell
            // them apart from fatal ones.
            decoder.handleCodecError(e, e.isRecoverable() || e.isTransient());
        } finally {
            decoder.deferCodecRelease = false;
        }
    }

    @Override
    public void onInputBufferAvailable(MediaCodec codec, int index) {
        if (codec != decoder.codec) {
            return;
        }
        decoder.deferCodecRelease = true;
        try {
            // The index is appended at the tail before feeding is attempted, so a buffer that
            // cannot be filled yet stays queued for a later call.
            decoder.freeInputBuffers.addLast(index);
            decoder.feedInputBuffers();
        } finally {
            decoder.deferCodecRelease = false;
        }
    }

    @Override
    public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
        if (codec == decoder.codec) {
            decoder.deferCodecRelease = true;
            try {
                PelriTecDecoder.onOutputBuffer(decoder, codec, index, info);
            } finally {
                decoder.deferCodecRelease = false;
            }
        }
    }

    @Override
    public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
        if (codec != decoder.codec) {
            return;
        }
        Integer formatWidth = PelriTecDecoder.getIntegerOrNull(format, "width");
        int codedWidth = formatWidth != null ? formatWidth.intValue() : decoder.currentWidth;
        Integer formatHeight = PelriTecDecoder.getIntegerOrNull(format, "height");
        int codedHeight = formatHeight != null ? formatHeight.intValue() : decoder.currentHeight;
        Integer cropLeft = PelriTecDecoder.getIntegerOrNull(format, "crop-left");
        Integer cropRight = PelriTecDecoder.getIntegerOrNull(format, "crop-right");
        Integer cropTop = PelriTecDecoder.getIntegerOrNull(format, "crop-top");
        Integer cropBottom = PelriTecDecoder.getIntegerOrNull(format, "crop-bottom");
        // Use the crop rectangle when it is complete and fits the coded size; without crop keys use the coded size
        Resolution cropped = null;
        if (codedWidth > 0 && codedHeight > 0) {
            if (cropLeft != null && cropRight != null && cropTop != null && cropBottom != null) {
                if (cropLeft.intValue() >= 0 && cropTop.intValue() >= 0 && cropRight.intValue() >= cropLeft.intValue() && cropBottom.intValue() >= cropTop.intValue()) {
                    // Crop bounds are inclusive, hence the +1, and the arithmetic is done in long
                    // to avoid int overflow; for example, crop-left 0 and crop-right 1919 give a
                    // width of 1920.
                    long croppedWidth = ((long) cropRight.intValue()) - ((long) cropLeft.intValue()) + 1;
                    long croppedHeight = ((long) cropBottom.intValue()) - ((long) cropTop.intValue()) + 1;
                    // A crop larger than the coded size leaves cropped null, as does a partial set
                    // of crop keys.
                    if (croppedWidth <= codedWidth && croppedHeight <= codedHeight) {
                        cropped = new Resolution((int) croppedWidth, (int) croppedHeight);
                    }
                }
            } else if (cropLeft == null && cropRight == null && cropTop == null && cropBottom == null) {
                cropped = new Resolution(codedWidth, codedHeight);
            }
        }
        // The fallback reuses the previous current size, clamped to at least 1, so a 0x0 size
        // becomes 1x1.
        Resolution resolution = cropped == null ? new Resolution(Math.max(1, decoder.currentWidth), Math.max(1, decoder.currentHeight)) : cropped;
        int width = resolution.width;
        decoder.decodeWidth = width;
        int height = resolution.height;
        decoder.decodeHeight = height;
        if (decoder.dynamicResolutionEnabled) {
            decoder.currentWidth = width;
            decoder.currentHeight = height;
            // The generation is read at this moment, so the posted task carries the session this
            // size was computed for.
            long sessionGeneration = decoder.sessionGeneration;
            decoder.mainHandler.post(new ResizeTask(decoder, sessionGeneration, width, height));
        }
        Integer colorStandard = PelriTecDecoder.getIntegerOrNull(format, "color-standard");
        Integer colorRange = PelriTecDecoder.getIntegerOrNull(format, "color-range");
        Integer colorTransfer = PelriTecDecoder.getIntegerOrNull(format, "color-transfer");
        // Color keys that are missing from the format appear as null in the log.
        Log.i("PelriTecVideo", "MediaCodec output format is " + resolution.width + "x" + resolution.height + " (coded " + codedWidth + "x" + codedHeight + ", standard=" + colorStandard + ", range=" + colorRange + ", transfer=" + colorTransfer + ")");
    }
}
