package coroutines;

/**
 * Identifies the kind of a context element; a context holds at most one element per key.
 */
public interface ContextKey {
}
