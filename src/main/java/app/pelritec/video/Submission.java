/*
 * Holds one frame with its boxed fields already unboxed: the compressed bytes, codec key, frame
 * index, timestamp, keyframe and display flags, the acceptance time in nanoseconds, the session
 * generation and the MethodChannel.Result for the call.
 */
package app.pelritec.video;

import io.flutter.plugin.common.MethodChannel;

import java.util.Arrays;

public final class Submission {
    /**
     * The constructor stores the array as given, so later writes to it by the caller show through
     * here.
     */
    public final byte[] data;
    public final String codec;
    public final long frameIndex;
    public final long timestamp;
    public final boolean isKeyframe;
    public final boolean display;
    public final long acceptedAtNs;
    public final long generation;
    public final MethodChannel.Result result;

    public Submission(byte[] data, String codec, long frameIndex, long timestamp, boolean isKeyframe, boolean display, long acceptedAtNs, long generation, MethodChannel.Result result) {
        this.data = data;
        this.codec = codec;
        this.frameIndex = frameIndex;
        this.timestamp = timestamp;
        this.isKeyframe = isKeyframe;
        this.display = display;
        this.acceptedAtNs = acceptedAtNs;
        this.generation = generation;
        this.result = result;
    }

    /**
     * data is compared by content with Arrays.equals rather than by reference; codec and result
     * are dereferenced, so both must be non-null for equals and hashCode.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Submission)) {
            return false;
        }
        Submission submission = (Submission) obj;
        return Arrays.equals(this.data, submission.data) && this.codec.equals(submission.codec) && this.frameIndex == submission.frameIndex && this.timestamp == submission.timestamp && this.isKeyframe == submission.isKeyframe && this.display == submission.display && this.acceptedAtNs == submission.acceptedAtNs && this.generation == submission.generation && this.result.equals(submission.result);
    }

    /**
     * Follows equals field by field and hashes data by content, so equal byte contents give equal
     * hashes.
     */
    @Override
    public final int hashCode() {
        int hashCode = Arrays.hashCode(this.data) * 31;
        int withCodec = (this.codec.hashCode() + hashCode) * 31;
        int withFrameIndex = (Long.hashCode(this.frameIndex) + withCodec) * 31;
        int withTimestamp = (Long.hashCode(this.timestamp) + withFrameIndex) * 31;
        int withKeyframe = (Boolean.hashCode(this.isKeyframe) + withTimestamp) * 31;
        int withDisplay = (Boolean.hashCode(this.display) + withKeyframe) * 31;
        int withAcceptedAt = (Long.hashCode(this.acceptedAtNs) + withDisplay) * 31;
        int withGeneration = (Long.hashCode(this.generation) + withAcceptedAt) * 31;
        return this.result.hashCode() + withGeneration;
    }

    /**
     * Prints every byte of data, so the string grows with the frame size.
     */
    @Override
    public final String toString() {
        return "Submission(data=" + Arrays.toString(this.data) + ", codec=" + this.codec + ", frameIndex=" + this.frameIndex + ", timestamp=" + this.timestamp + ", isKeyframe=" + this.isKeyframe + ", display=" + this.display + ", acceptedAtNs=" + this.acceptedAtNs + ", generation=" + this.generation + ", result=" + this.result + ")";
    }
}
