package startup;

import kotlin.ResultKt;

import continuations.ContextBoundContinuation;

import coroutines.Continuation;
import coroutines.CoroutineContext;

import support.Helpers;

public final class ContextContinuation extends ContextBoundContinuation {
    public ContextContinuation(Continuation continuation, CoroutineContext coroutineContext) {
        super(continuation, coroutineContext);
    }

    /**
     * The result goes through Helpers.checkResult and is then returned unchanged.
     */
    @Override
    public final Object processResult(Object obj) {
        ResultKt.throwOnFailure(obj);
        return obj;
    }
}
