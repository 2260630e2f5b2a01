/*
 * Defers one of four calls on a single SurfaceTextureHelper: kinds 0, 1 and 2 map to its static
 * methods c, b and a, and every other kind maps to g. Only kind is checked, so an unexpected value
 * such as 7 still runs g.
 */
package org.webrtc;

public final class SurfaceTextureTask implements Runnable {
    // Selects which deferred call run() performs.
    public final int kind;
    public final SurfaceTextureHelper helper;

    public SurfaceTextureTask(SurfaceTextureHelper helper, int kind) {
        this.kind = kind;
        this.helper = helper;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                SurfaceTextureHelper.c(helper);
                break;
            case 1:
                SurfaceTextureHelper.b(helper);
                break;
            case 2:
                SurfaceTextureHelper.a(helper);
                break;
            default:
                SurfaceTextureHelper.g(helper);
                break;
        }
    }
}
