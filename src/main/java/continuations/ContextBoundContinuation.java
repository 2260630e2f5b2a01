/*
 * Adds a fixed CoroutineContext to ContextFreeContinuation. The context is stored once at
 * construction and getContext always returns it, while resuming still hands processResult's output
 * to the completion.
 */
package continuations;

import coroutines.Continuation;
import coroutines.CoroutineContext;

/**
 * A continuation step that runs in the context it is given.
 */
public abstract class ContextBoundContinuation extends ContextFreeContinuation {
    private final CoroutineContext context;

    public ContextBoundContinuation(Continuation completion, CoroutineContext context) {
        super(completion);
        this.context = context;
    }

    @Override
    public CoroutineContext getContext() {
        return this.context;
    }
}
