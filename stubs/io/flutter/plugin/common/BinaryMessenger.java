// Stand-in for Flutter's embedding (io.flutter.plugin.common.BinaryMessenger). No message codec:
// calls travel as MethodCall objects between the app's channels and whatever plays the Dart side.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Sets (or, with null, removes) the handler for calls from the Dart side on a channel. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Hands a call of the app to the Dart side. */
    void send(String channel, MethodCall call, MethodChannel.Result callback);
}
