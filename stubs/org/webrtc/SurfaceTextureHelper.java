// Stand-in for WebRTC's SurfaceTextureHelper: the state its posted tasks set on its thread.
package org.webrtc;

public class SurfaceTextureHelper {
    public int frameRotation;
    public int textureWidth;
    public int textureHeight;
    public boolean listening = true;
    public boolean quitting;
    public boolean textureInUse;
    public boolean pendingTexture;

    public static void f(SurfaceTextureHelper helper, int rotation) {
        helper.frameRotation = rotation;
    }

    public static void e(SurfaceTextureHelper helper, int width, int height) {
        helper.textureWidth = width;
        helper.textureHeight = height;
    }

    /** The stop of listening for frames. */
    public static void c(SurfaceTextureHelper helper) {
        helper.listening = false;
    }

    /** The dispose: the helper quits. */
    public static void b(SurfaceTextureHelper helper) {
        helper.quitting = true;
    }

    /** The return of the texture frame. */
    public static void a(SurfaceTextureHelper helper) {
        helper.textureInUse = false;
    }

    /** The forced delivery of a frame. */
    public static void g(SurfaceTextureHelper helper) {
        helper.pendingTexture = true;
    }
}
