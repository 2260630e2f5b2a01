// Stand-in for WebRTC's VideoSource: a captured frame handed on to the track, which consumes it.
package org.webrtc;

public class VideoSource {
    public static void c(VideoSource source, VideoFrame frame) {
        frame.release();
    }
}
