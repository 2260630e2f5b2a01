/*
 * Tests a coroutine context built from keyed elements: combining with plus, lookup with get,
 * removal with minusKey, fold order and the bracketed toString. Named is an element under a given
 * key that prints as its name. Dispatcher is a Named under InterceptorKey.INSTANCE that also
 * implements Interceptor. The cases show that the interceptor always ends up last and that a key
 * holds one element at most.
 */
package coroutines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import kotlin.jvm.functions.Function2;

import org.junit.Test;

public class CoroutineContextTest {
    static class Named extends AbstractElement {
        final String name;

        Named(ContextKey key, String name) {
            super(key);
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    static final class Dispatcher extends Named implements Interceptor {
        Dispatcher() {
            super(InterceptorKey.INSTANCE, "I");
        }
    }

    /**
     * Each anonymous subclass is a distinct key, and lookups match these instances.
     */
    private final ContextKey keyA = new ContextKey() { };
    private final ContextKey keyB = new ContextKey() { };
    private final Named a = new Named(keyA, "A");
    private final Named b = new Named(keyB, "B");
    private final Dispatcher i = new Dispatcher();
    /**
     * Ignores the accumulator and returns the element, so a fold yields the last element it
     * visits.
     */
    private final Function2<Object, Object, Object> lastVisited = (acc, element) -> element;

    @Test
    public void plusKeepsTheInterceptorLastInEitherOrder() {
        // Four build orders, including ones with the interceptor first or nested, must all give
        // the same layout.
        for (CoroutineContext context : new CoroutineContext[] {
                a.plus(b).plus(i), i.plus(a).plus(b), a.plus(i.plus(b)), EmptyContext.EMPTY.plus(a).plus(i).plus(b)}) {
            assertSame(a, context.get(keyA));
            assertSame(b, context.get(keyB));
            assertSame(i, context.get(InterceptorKey.INSTANCE));
            assertSame(i, context.fold(null, lastVisited));
            assertEquals("[A, B, I]", context.toString());
        }
    }

    @Test
    public void plusReplacesTheElementOfATakenKey() {
        Named other = new Named(keyA, "A2");
        CoroutineContext context = a.plus(b).plus(i).plus(other);
        assertSame(other, context.get(keyA));
        // Adding A2 under keyA drops A from the front and places A2 after B, still before I.
        assertEquals("[B, A2, I]", context.toString());
        // An element plus another of the same key is just the newer element.
        assertSame(other, a.plus(other));
    }

    @Test
    public void minusKeyLeavesTheOthers() {
        CoroutineContext context = a.plus(b).plus(i);
        assertEquals("[B, I]", context.minusKey(keyA).toString());
        assertEquals("[A, I]", context.minusKey(keyB).toString());
        assertEquals("[A, B]", context.minusKey(InterceptorKey.INSTANCE).toString());
        assertNull(context.minusKey(keyB).get(keyB));
        // Removing down to one element yields that element itself, and removing all three yields
        // EMPTY.
        assertSame(a, context.minusKey(keyB).minusKey(InterceptorKey.INSTANCE));
        assertSame(EmptyContext.EMPTY, context.minusKey(keyA).minusKey(keyB).minusKey(InterceptorKey.INSTANCE));
        // Removing a key that is not present returns the very same context.
        assertSame(context, context.minusKey(new ContextKey() { }));
    }
}
