/*
 * Mutable per-session state with no locking. inflight keeps insertion order, so its first entry is
 * the oldest unit still recorded as in the codec. The two Long fields stay null until the first
 * output or eviction sets them.
 */
package app.pelritec.video;

import java.util.LinkedHashMap;

/**
 * The units inside the codec, keyed by the presentation time they were queued with, and what the
 * decoder has learned from its outputs. Used on the decoder thread only.
 */
public final class PresentationTracker {
    public final LinkedHashMap<Long, TimedPacket> inflight = new LinkedHashMap<>();
    /** The newest presentation time that came out of the codec. */
    public Long latestOutputUs;
    /** The newest presentation time dropped from inflight while still inside the codec. */
    public Long evictedUpToUs;
    /** How long the last matched output took from receipt to output. */
    public long lastAgeUs;
}
