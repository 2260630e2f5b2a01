package app.pelritec.video;

/**
 * Possible outcomes of an offer. The two rejection values tell a suspended target from a disposed
 * one.
 */
public enum OfferResult2 {
    ACCEPTED,
    DROPPED_OLDEST,
    REJECTED_SUSPENDED,
    REJECTED_DISPOSED;
}
