package startup;

import kotlin.ResultKt;

import continuations.ContextBoundContinuation;

import coroutines.Continuation;
import coroutines.CoroutineContext;

public final class ContextContinuation extends ContextBoundContinuation {
    public ContextContinuation(Continuation continuation, CoroutineContext coroutineContext) {
        super(continuation, coroutineContext);
    }

    /**
     * The result is checked (a failure is thrown) and then returned unchanged.
     */
    @Override
    public final Object processResult(Object result) {
        ResultKt.throwOnFailure(result);
        return result;
    }
}
