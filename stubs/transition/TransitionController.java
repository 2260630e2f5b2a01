// Stand-in for AndroidX fragment's special-effects controller: it applies a finished operation.
package transition;

public class TransitionController {
    public void apply(TransitionOperation operation) {
        operation.run();
    }
}
