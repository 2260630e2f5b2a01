// Stand-in for WebRTC's EglBase10Impl: its EGL connection and that connection's clean-up.
package org.webrtc;

public class EglBase10Impl {
    public static class EglConnection implements EglBase.EglConnection {
        public static int detaches;
        public boolean released;
        public boolean destroyed;

        @Override
        public void release() {
            released = true;
        }

        /** The last reference is gone: the context is destroyed. */
        public static void b(EglConnection connection) {
            connection.destroyed = true;
        }

        /** The detach of the current thread's context. */
        public static void a() {
            detaches++;
        }
    }
}
