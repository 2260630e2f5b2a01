// Stand-in for Flutter's embedding (DartExecutor): the messenger between the app's channels and
// the Dart side. A call from the Dart side goes to the handler set for its channel; every call
// that the app makes goes to dartSide, which the example or a test sets.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DartExecutor implements BinaryMessenger {
    /** Whatever plays the Dart side: it receives the app's calls. */
    public interface DartSide {
        void onMethodCall(String channel, MethodCall call, MethodChannel.Result callback);
    }

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    public volatile DartSide dartSide;

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result callback) {
        DartSide side = dartSide;
        if (side != null) {
            // With no dartSide, this stub drops the call and never answers the callback, while
            // Flutter hands every message to the engine.
            side.onMethodCall(channel, call, callback);
        }
    }

    /** A call from the Dart side; a channel without a handler answers notImplemented. */
    public void callFromDart(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }
}
