// Stand-in for Flutter's embedding (io.flutter.plugin.common.EventChannel): its EventSink only.
package io.flutter.plugin.common;

public final class EventChannel {
    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }
}
