/*
 * The private constructor leaves INSTANCE as the only instance; equals is not overridden, so key
 * equality is identity.
 */
package coroutines;

/**
 * The key of the interceptor element.
 */
public final class InterceptorKey implements ContextKey {
    public static final InterceptorKey INSTANCE = new InterceptorKey();

    private InterceptorKey() {
    }
}
