/*
 * Three offer outcomes: accepted, accepted after keyframe reset, rejected when full.
 */
package app.pelritec.video;

public enum OfferResult {
    ACCEPTED,
    ACCEPTED_AFTER_KEYFRAME_RESET,
    REJECTED_FULL
}
