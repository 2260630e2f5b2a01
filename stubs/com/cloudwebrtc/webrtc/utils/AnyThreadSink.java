// Stand-in for the WebRTC Flutter plugin's AnyThreadSink: an event sink fed on the main thread.
package com.cloudwebrtc.webrtc.utils;

import io.flutter.plugin.common.EventChannel;

public class AnyThreadSink {
    public final EventChannel.EventSink sink;

    public AnyThreadSink(EventChannel.EventSink sink) {
        this.sink = sink;
    }

    /** The posted event. */
    public static void a(AnyThreadSink self, Object event) {
        // Delivers at once on the calling thread, unlike the plugin's class, which hands the event
        // to the main looper when called from another thread.
        self.sink.success(event);
    }
}
