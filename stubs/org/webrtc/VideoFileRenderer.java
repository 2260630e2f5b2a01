// Stand-in for WebRTC's VideoFileRenderer: the render- and file-thread steps its posted tasks run.
package org.webrtc;

import java.util.concurrent.CountDownLatch;

public class VideoFileRenderer {
    public boolean closed;

    /** The write of a converted frame's buffer, which is then released. */
    public static void d(VideoFileRenderer renderer, VideoFrame.I420Buffer buffer, VideoFrame frame) {
        buffer.release();
    }

    /** The close of the output file. */
    public static void b(VideoFileRenderer renderer) {
        renderer.closed = true;
    }

    /** The render of a frame, which is then released. */
    public static void a(VideoFileRenderer renderer, VideoFrame frame) {
        frame.release();
    }

    /** The release of the renderer: the waiting caller is let go. */
    public static void c(VideoFileRenderer renderer, CountDownLatch latch) {
        latch.countDown();
    }
}
