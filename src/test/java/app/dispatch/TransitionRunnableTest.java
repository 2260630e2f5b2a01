/*
 * Two checks of runnables: a TaskRunnable runs the operation it wraps, and a ResultRunnable ends a
 * view transition so that a view already removed from its parent finally leaves the window.
 */
package app.dispatch;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import transition.TransitionController;

@RunWith(RobolectricTestRunner.class)
public class TransitionRunnableTest {
    @Test
    public void postedTransitionAppliesItsOperation() {
        AtomicBoolean applied = new AtomicBoolean();
        new TaskRunnable(new TransitionController(), () -> applied.set(true)).run();
        assertTrue(applied.get());
    }

    @Test
    public void endingTheTransitionDetachesTheRemovedView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        View view = new View(activity);
        container.addView(view);
        activity.setContentView(container);
        // startViewTransition keeps the view attached through removeView, as the next assertion
        // confirms, so the detach seen afterwards can only come from ResultRunnable.
        container.startViewTransition(view);
        container.removeView(view);
        assertTrue(view.isAttachedToWindow());

        new ResultRunnable(container, 10, view).run();
        assertFalse(view.isAttachedToWindow());
    }
}
