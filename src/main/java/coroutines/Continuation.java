/*
 * Receives a resumed result through resumeWith and exposes its context.
 */
package coroutines;

public interface Continuation {
    void resumeWith(Object obj);

    CoroutineContext getContext();
}
