/*
 * Base for a context element that holds its own key: fold applies the operation once to this
 * element, while get and minusKey defer to Helpers.
 */
package coroutines;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import support.Helpers;

public abstract class AbstractElement implements ContextElement {
    public final ContextKey key;

    public AbstractElement(ContextKey key) {
        this.key = key;
    }

    @Override
    public final ContextKey getKey() {
        return this.key;
    }

    @Override
    public CoroutineContext minusKey(ContextKey key) {
        return Helpers.minusKeyOf(this, key);
    }

    @Override
    public final Object fold(Object initial, Function2 operation) {
        return operation.invoke(initial, this);
    }

    @Override
    public ContextElement get(ContextKey key) {
        return Helpers.getOf(this, key);
    }

    @Override
    public final CoroutineContext plus(CoroutineContext coroutineContext) {
        Intrinsics.checkNotNullParameter(coroutineContext, "context");
        // Adding the empty context returns this; any other context is folded into this one with
        // the kind 1 merge operation, element by element.
        return coroutineContext == EmptyContext.EMPTY ? this : (CoroutineContext) coroutineContext.fold(this, new ContextOperation(1));
    }
}
