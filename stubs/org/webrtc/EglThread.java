// Stand-in for WebRTC's EglThread: the steps its posted tasks run on the thread.
package org.webrtc;

public class EglThread {
    public boolean released;
    public boolean quit;

    /** The release of the thread's EGL base. */
    public static void c(EglThread thread) {
        thread.released = true;
    }

    /** The quit of the thread's looper. */
    public static void d(EglThread thread) {
        thread.quit = true;
    }
}
