// Stand-in for WebRTC's SurfaceViewRenderer: the frame size it lays out for.
package org.webrtc;

public class SurfaceViewRenderer {
    public int frameWidth;
    public int frameHeight;

    /** The change of the rotated frame's size. */
    public static void a(SurfaceViewRenderer renderer, int width, int height) {
        renderer.frameWidth = width;
        renderer.frameHeight = height;
    }
}
