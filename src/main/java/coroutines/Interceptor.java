package coroutines;

/**
 * The element stored under InterceptorKey. Adding elements keeps it last in a context.
 */
public interface Interceptor extends ContextElement {
}
