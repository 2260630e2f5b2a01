// Stand-in for Flutter's engine JNI bridge (a Flutter internal): the default font manager prefetch.
package io.flutter.embedding.engine;

public class FlutterJNI {
    public boolean fontManagerPrefetched;

    public void prefetchDefaultFontManager() {
        // This stub only records the call, while Flutter's makes a native call.
        fontManagerPrefetched = true;
    }
}
