// Stand-in for AndroidX activity's lifecycle observer that ties a dispatcher to its activity.
package activity;

import androidx.lifecycle.LifecycleObserver;

/**
 * No lifecycle callback here; the AndroidX observer reacts to its activity's lifecycle events.
 */
public final class ResultDispatch implements LifecycleObserver {
    public final ResultHandler handler;
    public final HostActivity activity;

    public ResultDispatch(ResultHandler handler, HostActivity activity) {
        this.handler = handler;
        this.activity = activity;
    }
}
