/*
 * An immutable holder for one queued access unit: its bytes, whether it is a keyframe, its receipt
 * time in nanoseconds, and whether its output should be shown.
 */
package app.pelritec.video;

/**
 * One access unit waiting for a codec input buffer.
 */
public final class InputFrame {
    public final byte[] data;
    public final boolean isKeyframe;
    public final long receivedAtNs;
    public final boolean shouldPresent;

    public InputFrame(byte[] data, boolean isKeyframe, long receivedAtNs, boolean shouldPresent) {
        this.data = data;
        this.isKeyframe = isKeyframe;
        this.receivedAtNs = receivedAtNs;
        this.shouldPresent = shouldPresent;
    }
}
