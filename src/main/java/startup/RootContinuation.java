/*
 * A continuation bound to no context: getContext always gives EMPTY, and processResult throws the
 * failure a result carries or else returns the result unchanged.
 */
package startup;

import kotlin.ResultKt;

import continuations.ContextFreeContinuation;

import coroutines.Continuation;
import coroutines.CoroutineContext;
import coroutines.EmptyContext;

public final class RootContinuation extends ContextFreeContinuation {
    @Override
    public final CoroutineContext getContext() {
        return EmptyContext.EMPTY;
    }

    public RootContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object processResult(Object result) {
        ResultKt.throwOnFailure(result);
        return result;
    }
}
