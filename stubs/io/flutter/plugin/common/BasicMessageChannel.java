// Stand-in for Flutter's embedding (io.flutter.plugin.common.BasicMessageChannel): its Reply only.
package io.flutter.plugin.common;

public final class BasicMessageChannel {
    public interface Reply<T> {
        void reply(T reply);
    }
}
