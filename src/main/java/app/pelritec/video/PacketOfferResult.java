/*
 * Four outcomes for one offered audio packet; only the two REJECTED values mean the packet was not
 * queued.
 */
package app.pelritec.video;

/**
 * Outcomes of offering an audio packet to its queue. The two rejection values tell a suspended
 * queue from a disposed one.
 */
public enum PacketOfferResult {
    ACCEPTED,
    DROPPED_OLDEST,
    REJECTED_SUSPENDED,
    REJECTED_DISPOSED;
}
