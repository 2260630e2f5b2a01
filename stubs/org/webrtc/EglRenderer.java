// Stand-in for WebRTC's EglRenderer: the render-thread steps that its posted tasks run.
package org.webrtc;

import java.util.concurrent.CountDownLatch;

public class EglRenderer {
    public interface FrameListener {
    }

    public int framesRendered;

    /** The removal of a frame listener: the waiting caller is let go. */
    public static void e(EglRenderer renderer, CountDownLatch latch, FrameListener listener) {
        latch.countDown();
    }

    /** The render step of the pending frame. */
    public static void f(EglRenderer renderer) {
        renderer.framesRendered++;
    }

    /** The release of the EGL surface, then its completion callback. */
    public static void g(EglRenderer renderer, Runnable completion) {
        completion.run();
    }

    /** The release of the renderer: the waiting caller is let go. */
    public static void c(EglRenderer renderer, CountDownLatch latch) {
        latch.countDown();
    }
}
