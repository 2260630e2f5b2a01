/*
 * A persistent linked list of context elements, with the newest element outermost and left holding
 * the rest. get and minusKey recurse into left, and fold recurses before applying, so fold visits
 * the oldest element first.
 */
package coroutines;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * A context of two or more elements: the left context and one more element after it.
 */
public final class CombinedContext implements CoroutineContext {
    private final CoroutineContext left;
    private final ContextElement element;

    public CombinedContext(CoroutineContext left, ContextElement element) {
        this.left = left;
        this.element = element;
    }

    @Override
    public ContextElement get(ContextKey key) {
        // Checks the outermost element first and then recurses into left, so a lookup walks from
        // the newest element to the oldest.
        ContextElement found = this.element.get(key);
        return found != null ? found : this.left.get(key);
    }

    /**
     * Folds the left context first, then this element, so elements are visited left to right.
     */
    @Override
    public Object fold(Object initial, Function2 operation) {
        return operation.invoke(this.left.fold(initial, operation), this.element);
    }

    @Override
    public CoroutineContext minusKey(ContextKey key) {
        // If this element holds the key, dropping it leaves just left. Otherwise the key is
        // removed from left: an unchanged left returns this as is, and a left that became empty
        // collapses to the element alone, so a CombinedContext is never built with an empty left.
        if (this.element.get(key) != null) {
            return this.left;
        }
        CoroutineContext newLeft = this.left.minusKey(key);
        if (newLeft == this.left) {
            return this;
        }
        return newLeft == EmptyContext.EMPTY ? this.element : new CombinedContext(newLeft, this.element);
    }

    @Override
    public CoroutineContext plus(CoroutineContext coroutineContext) {
        Intrinsics.checkNotNullParameter(coroutineContext, "context");
        // Adding the empty context returns this unchanged; otherwise the other context's elements
        // are folded onto this one with ContextOperation(1).
        return coroutineContext == EmptyContext.EMPTY ? this : (CoroutineContext) coroutineContext.fold(this, new ContextOperation(1));
    }

    @Override
    public String toString() {
        return "[" + this.fold("", new ContextOperation(0)) + "]";
    }
}
