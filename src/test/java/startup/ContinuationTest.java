/*
 * Tests RootContinuation and ContextContinuation from the startup package. A plain value passed to
 * resumeWith reaches the completion unchanged. A Kotlin failure result is thrown as its own
 * exception, and nothing reaches the completion.
 */
package startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import coroutines.Continuation;
import coroutines.CoroutineContext;
import coroutines.EmptyContext;

import java.util.ArrayList;
import java.util.List;

import kotlin.ResultKt;

import org.junit.Test;

public class ContinuationTest {
    private final List<Object> received = new ArrayList<>();
    /**
     * Records every object it is resumed with; its context is empty.
     */
    private final Continuation completion = new Continuation() {
        @Override
        public void resumeWith(Object obj) {
            received.add(obj);
        }

        @Override
        public CoroutineContext getContext() {
            return EmptyContext.EMPTY;
        }
    };

    @Test
    public void aValueIsHandedToTheCompletion() {
        new RootContinuation(completion).resumeWith("value");
        new ContextContinuation(completion, EmptyContext.EMPTY).resumeWith(7);
        assertEquals(List.of("value", 7), received);
    }

    @Test
    public void aFailureIsThrown() {
        IllegalStateException failure = new IllegalStateException("boom");
        // createFailure wraps the exception in Kotlin's failure form of a Result, the shape that
        // resumeWith receives for an exception.
        Object result = ResultKt.createFailure(failure);
        // assertSame checks that the very same exception is thrown, not a wrapper around it.
        assertSame(failure, assertThrows(IllegalStateException.class, () -> new RootContinuation(completion).resumeWith(result)));
        assertSame(failure, assertThrows(IllegalStateException.class,
                () -> new ContextContinuation(completion, EmptyContext.EMPTY).resumeWith(result)));
        assertEquals(List.of(), received);
    }
}
