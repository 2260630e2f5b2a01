// Stand-in for AndroidX lifecycle-runtime's LifecycleRegistry: its state and its observers.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

public class LifecycleRegistry {
    public Lifecycle.State state = Lifecycle.State.INITIALIZED;
    public final List<LifecycleObserver> observers = new ArrayList<>();

    public void handleLifecycleEvent(Lifecycle.Event event) {
        // Sets the state without telling any observer, unlike AndroidX, which dispatches the event
        // to every added observer.
        state = event.getTargetState();
    }

    public void addObserver(LifecycleObserver observer) {
        observers.add(observer);
    }
}
