/*
 * Serves as a fold operation over contexts, its kind fixing the types of accumulator and element:
 * kind 0 joins elements into text, kind 1 adds one element to an accumulated context, and any
 * other kind delegates to AudioSwitchManager.b.
 */
package coroutines;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import audio.DeviceEvent;

import com.cloudwebrtc.webrtc.audio.AudioSwitchManager;

import java.util.List;

public final class ContextOperation implements Function2 {
    public final int kind;

    public ContextOperation(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object acc, Object element) {
        switch (this.kind) {
            case 0:
                String text = (String) acc;
                Intrinsics.checkNotNullParameter(text, "acc");
                Intrinsics.checkNotNullParameter(element, "element");
                // No separator goes before the first element: folding A then B from "" gives "A",
                // then "A, B".
                if (text.length() == 0) {
                    return element.toString();
                }
                return text + ", " + element;
            case 1:
                CoroutineContext coroutineContext = (CoroutineContext) acc;
                ContextElement added = (ContextElement) element;
                CoroutineContext result = added;
                Intrinsics.checkNotNullParameter(coroutineContext, "acc");
                Intrinsics.checkNotNullParameter(added, "element");
                // Removing the element's key first makes the added element replace any old one
                // with the same key, and if nothing else remains, the element alone is the result.
                CoroutineContext minusKey = coroutineContext.minusKey(added.getKey());
                EmptyContext emptyContext = EmptyContext.EMPTY;
                if (minusKey != emptyContext) {
                    // An interceptor, if present, is always kept as the last element.
                    InterceptorKey interceptorKey = InterceptorKey.INSTANCE;
                    Interceptor interceptor = (Interceptor) minusKey.get(interceptorKey);
                    if (interceptor == null) {
                        result = new CombinedContext(minusKey, added);
                    } else {
                        // For example, merging X into a context holding only an interceptor leaves
                        // rest empty and yields CombinedContext(X, interceptor).
                        CoroutineContext rest = minusKey.minusKey(interceptorKey);
                        if (rest == emptyContext) {
                            result = new CombinedContext(result, interceptor);
                        } else {
                            result = new CombinedContext(new CombinedContext(rest, added), interceptor);
                        }
                    }
                }
                return result;
            default:
                return AudioSwitchManager.b((List) acc, (DeviceEvent) element);
        }
    }
}
