// Stand-in for an AndroidX activity task posted to a view: execute runs it.
package activity;

public interface ViewTask extends Runnable {
    static void execute(ViewTask task) {
        task.run();
    }
}
