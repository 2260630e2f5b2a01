// Stand-in for WebRTC's RenderSynchronizer: the start and stop of its frame callbacks.
package org.webrtc;

public class RenderSynchronizer {
    public boolean running;

    /** The start of the frame callbacks. */
    public static void a(RenderSynchronizer synchronizer) {
        synchronizer.running = true;
    }

    /** The stop of the frame callbacks. */
    public static void c(RenderSynchronizer synchronizer) {
        synchronizer.running = false;
    }
}
