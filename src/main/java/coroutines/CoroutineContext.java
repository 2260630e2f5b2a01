package coroutines;

import functions.BinaryFunction;

/**
 * A set of context elements that are looked up by key.
 */
public interface CoroutineContext {
    CoroutineContext minusKey(ContextKey key);

    Object fold(Object initial, BinaryFunction operation);

    ContextElement get(ContextKey key);

    CoroutineContext plus(CoroutineContext context);
}
