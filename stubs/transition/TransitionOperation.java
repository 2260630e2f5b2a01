// Stand-in for AndroidX fragment's special-effects operation: the change it applies to a view.
package transition;

public interface TransitionOperation extends Runnable {
}
