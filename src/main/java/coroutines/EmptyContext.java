/*
 * The context holding no elements, shared as the single EMPTY instance: get finds nothing,
 * minusKey returns the same instance, fold returns the initial value and plus returns the other
 * context, so EMPTY leaves any context unchanged when merged.
 */
package coroutines;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class EmptyContext implements CoroutineContext, Serializable {
    public static final EmptyContext EMPTY = new EmptyContext();

    @Override
    public final CoroutineContext minusKey(ContextKey key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return this;
    }

    // Deserializing gives back EMPTY, so identity comparisons still hold.
    private Object readResolve() {
        return EMPTY;
    }

    @Override
    public final int hashCode() {
        return 0;
    }

    @Override
    public final Object fold(Object initial, Function2 operation) {
        return initial;
    }

    @Override
    public final ContextElement get(ContextKey key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return null;
    }

    @Override
    public final CoroutineContext plus(CoroutineContext coroutineContext) {
        Intrinsics.checkNotNullParameter(coroutineContext, "context");
        // AbstractElement.plus gives the same result from the other side, returning itself when
        // given EMPTY.
        return coroutineContext;
    }

    @Override
    public final String toString() {
        return "EmptyCoroutineContext";
    }
}
