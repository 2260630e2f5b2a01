// Stand-in for WebRTC's TextureBufferImpl: its monitor is told when the last reference is gone.
package org.webrtc;

public class TextureBufferImpl {
    public interface RefCountMonitor {
        void onDestroy(TextureBufferImpl buffer);
    }

    public static void b(TextureBufferImpl buffer, RefCountMonitor monitor) {
        monitor.onDestroy(buffer);
    }
}
