// Stand-in for AndroidX activity's fully-drawn executor: the runnable waiting for the next frame.
package activity;

public class PendingRunner {
    /**
     * Only held here; the AndroidX executor runs it at the next frame and then clears it.
     */
    public Runnable pending;
}
