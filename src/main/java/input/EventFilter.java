/*
 * The answer is a boxed Boolean, so an implementation may return null as well as true or false.
 */
package input;

import android.view.InputEvent;

/** Sees the input events that are not forwarded; true consumes the event. */
public interface EventFilter {
    Boolean filter(InputEvent event);
}
