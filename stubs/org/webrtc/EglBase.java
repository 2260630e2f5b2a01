// Stand-in for WebRTC's EglBase: the shared EGL connection it counts references to.
package org.webrtc;

public interface EglBase {
    interface EglConnection {
        void release();
    }
}
