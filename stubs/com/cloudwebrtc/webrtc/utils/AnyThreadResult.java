// Stand-in for the WebRTC Flutter plugin's AnyThreadResult: a method result answered on the main
// thread.
package com.cloudwebrtc.webrtc.utils;

import io.flutter.plugin.common.MethodChannel;

public class AnyThreadResult {
    public final MethodChannel.Result result;

    public AnyThreadResult(MethodChannel.Result result) {
        this.result = result;
    }

    /** The posted success answer. */
    public static void b(AnyThreadResult self, Object value) {
        // Answers at once on the calling thread, unlike the plugin's class, which hands the answer
        // to the main looper when called from another thread.
        self.result.success(value);
    }
}
