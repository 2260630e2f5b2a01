// Stand-in for WebRTC's VideoFrame: a frame holding an I420 buffer.
package org.webrtc;

public class VideoFrame {
    public interface I420Buffer {
        void release();
    }

    public final I420Buffer buffer;

    public VideoFrame(I420Buffer buffer) {
        this.buffer = buffer;
    }

    public void release() {
        buffer.release();
    }
}
