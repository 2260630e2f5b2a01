/*
 * Shared get and minusKey for a context that is one element. Both compare the element's own key
 * with the one asked for using Intrinsics.areEqual, which is null-aware equals.
 */
package support;

import coroutines.ContextElement;
import coroutines.ContextKey;
import coroutines.CoroutineContext;
import coroutines.EmptyContext;

import kotlin.jvm.internal.Intrinsics;

/**
 * Lookups shared by single-element contexts.
 */
public final class Helpers {
    private Helpers() {
    }

    /**
     * The element without its own key is the empty context; any other key leaves it as it is.
     */
    public static CoroutineContext minusKeyOf(ContextElement element, ContextKey key) {
        // Removing the element's own key leaves the empty context; any other key returns the same
        // element instance unchanged.
        return Intrinsics.areEqual(element.getKey(), key) ? EmptyContext.EMPTY : element;
    }

    /**
     * The element itself when the key is its own, else null.
     */
    public static ContextElement getOf(ContextElement element, ContextKey key) {
        return Intrinsics.areEqual(element.getKey(), key) ? element : null;
    }
}
