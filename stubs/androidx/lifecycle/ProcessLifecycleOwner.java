// Stand-in for AndroidX lifecycle-process's ProcessLifecycleOwner: its activity counters, its
// pause/stop flags and its registry.
package androidx.lifecycle;

/**
 * No activity callback moves these counters or flags here, unlike AndroidX, where started and
 * resumed activities update them.
 */
public class ProcessLifecycleOwner {
    public int startedCounter;
    public int resumedCounter;
    public boolean pauseSent = true;
    public boolean stopSent = true;
    public final LifecycleRegistry registry = new LifecycleRegistry();
}
