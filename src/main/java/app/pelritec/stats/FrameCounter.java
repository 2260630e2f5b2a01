/*
 * Two plain public counters with no synchronization of their own.
 */
package app.pelritec.stats;

/**
 * Rendered pictures of a decoder session, and the count last reported with a frame.
 */
public final class FrameCounter {
    public long frameCount;
    public long lastCount;
}
