/*
 * Chains continuation steps. resumeWith runs the subclass's processResult on the incoming value
 * and passes its return straight to the completion, so a chain of these applies each step in turn,
 * innermost first.
 */
package continuations;

import coroutines.Continuation;

/**
 * A step of a computation: resuming it processes the result and hands the outcome on to the
 * completion. Subclasses give the context.
 */
public abstract class ContextFreeContinuation implements Continuation {
    private final Continuation completion;

    public ContextFreeContinuation(Continuation completion) {
        this.completion = completion;
    }

    public abstract Object processResult(Object obj);

    @Override
    public void resumeWith(Object obj) {
        this.completion.resumeWith(processResult(obj));
    }
}
