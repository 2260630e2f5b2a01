/*
 * A single-element context whose getKey names the key it answers get for.
 */
package coroutines;

/**
 * A context that is a single element, found under its own key.
 */
public interface ContextElement extends CoroutineContext {
    ContextKey getKey();
}
