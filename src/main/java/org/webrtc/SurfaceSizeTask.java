/*
 * Defers a call that takes a target plus a width and height: kind 0 passes them to
 * SurfaceTextureHelper.e, and any other kind passes them to SurfaceViewRenderer.a.
 */
package org.webrtc;

public final class SurfaceSizeTask implements Runnable {
    // Selects which deferred call run() performs.
    public final int kind;
    public final Object target;
    public final int width;
    public final int height;

    /**
     * Width comes before height here, and run() forwards them in that order, so swapped arguments
     * reach the callee swapped.
     */
    public SurfaceSizeTask(Object target, int width, int height, int kind) {
        this.kind = kind;
        this.target = target;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                SurfaceTextureHelper.e((SurfaceTextureHelper) target, width, height);
                break;
            default:
                SurfaceViewRenderer.a((SurfaceViewRenderer) target, width, height);
                break;
        }
    }
}
