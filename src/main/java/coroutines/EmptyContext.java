package coroutines;

import functions.BinaryFunction;

import java.io.Serializable;

import runtime.Preconditions;

/**
 * The shared context with no elements. Callers compare against EMPTY by identity, so no other
 * instance should be created.
 */
public final class EmptyContext implements CoroutineContext, Serializable {
    public static final EmptyContext EMPTY = new EmptyContext();

    @Override
    public final CoroutineContext minusKey(ContextKey key) {
        Preconditions.checkParameter(key, "key");
        return this;
    }

    @Override
    public final int hashCode() {
        return 0;
    }

    /**
     * With no elements there is nothing to fold, so initial comes back unchanged.
     */
    @Override
    public final Object fold(Object initial, BinaryFunction operation) {
        return initial;
    }

    @Override
    public final ContextElement get(ContextKey key) {
        Preconditions.checkParameter(key, "key");
        return null;
    }

    /**
     * Adding anything to the empty context yields that context itself.
     */
    @Override
    public final CoroutineContext plus(CoroutineContext coroutineContext) {
        Preconditions.checkParameter(coroutineContext, "context");
        return coroutineContext;
    }

    @Override
    public final String toString() {
        return "EmptyCoroutineContext";
    }
}
