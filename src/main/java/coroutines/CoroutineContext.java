/*
 * A keyed set of elements that supports lookup, removal by key, folding and merging.
 */
package coroutines;

import kotlin.jvm.functions.Function2;

public interface CoroutineContext {
    CoroutineContext minusKey(ContextKey key);

    Object fold(Object initial, Function2 operation);

    ContextElement get(ContextKey key);

    CoroutineContext plus(CoroutineContext context);
}
