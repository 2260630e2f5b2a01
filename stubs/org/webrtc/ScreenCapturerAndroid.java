// Stand-in for WebRTC's ScreenCapturerAndroid: the stop of a capture.
package org.webrtc;

public class ScreenCapturerAndroid {
    public boolean stopped;

    /** The stop of the capture on the capture thread. */
    public static void a(ScreenCapturerAndroid capturer) {
        capturer.stopped = true;
    }
}
