/*
 * A bounded FIFO of InputFrames that gives keyframes precedence when it is full. units is public,
 * so whatever takes frames out reads the deque directly.
 */
package queue;

import app.pelritec.video.InputFrame;
import app.pelritec.video.OfferResult;

import java.util.ArrayDeque;

/**
 * Access units waiting for the codec, in arrival order, at most capacity of them. Used on the
 * decoder thread only.
 */
public final class AccessUnitQueue {
    public final int capacity;
    public final ArrayDeque<InputFrame> units;

    public AccessUnitQueue(int capacity) {
        this.capacity = capacity;
        this.units = new ArrayDeque<>(capacity);
    }

    /**
     * A full queue refuses a delta frame. A keyframe is always taken: when the queue is full, the
     * queued units, which nothing after the keyframe refers to, are dropped first.
     */
    public OfferResult offer(InputFrame frame) {
        OfferResult outcome = OfferResult.ACCEPTED;
        // Example with capacity 3 and three units queued: a delta frame is refused and the queue
        // stays at 3, while a keyframe clears all three and is queued alone at size 1. With
        // capacity 0, every delta frame is refused and each keyframe replaces the previous one.
        if (units.size() >= capacity) {
            if (!frame.isKeyframe) {
                return OfferResult.REJECTED_FULL;
            }
            units.clear();
            outcome = OfferResult.ACCEPTED_AFTER_KEYFRAME_RESET;
        }
        units.addLast(frame);
        return outcome;
    }
}
