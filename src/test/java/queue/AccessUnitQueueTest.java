/*
 * Checks that an AccessUnitQueue of capacity two takes a keyframe and a delta and refuses a third
 * delta as full. When full, it accepts a keyframe by emptying itself, so that keyframe becomes its
 * only unit.
 */
package queue;

import static org.junit.Assert.assertEquals;

import app.pelritec.video.InputFrame;
import app.pelritec.video.OfferResult;

import org.junit.Test;

public class AccessUnitQueueTest {
    private static InputFrame frame(boolean keyframe) {
        // A one-byte payload and timestamp 0; only the keyframe flag varies between frames.
        return new InputFrame(new byte[] {1}, keyframe, 0L, true);
    }

    @Test
    public void aFullQueueRefusesDeltasAndRestartsAtAKeyframe() {
        AccessUnitQueue queue = new AccessUnitQueue(2);
        assertEquals(OfferResult.ACCEPTED, queue.offer(frame(true)));
        assertEquals(OfferResult.ACCEPTED, queue.offer(frame(false)));
        assertEquals(OfferResult.REJECTED_FULL, queue.offer(frame(false)));
        InputFrame keyframe = frame(true);
        assertEquals(OfferResult.ACCEPTED_AFTER_KEYFRAME_RESET, queue.offer(keyframe));
        assertEquals(1, queue.units.size());
        assertEquals(keyframe, queue.units.peekFirst());
    }
}
