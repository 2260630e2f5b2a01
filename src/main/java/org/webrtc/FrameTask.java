/*
 * Defers a call that takes a target and an int: kind 0 passes value to HardwareVideoEncoder.a, and
 * any other kind passes it to SurfaceTextureHelper.f. The target must match the type its kind
 * casts to, or run() throws ClassCastException.
 */
package org.webrtc;

public final class FrameTask implements Runnable {
    // Selects which deferred call run() performs.
    public final int kind;
    public final Object target;
    public final int value;

    public FrameTask(Object target, int value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                HardwareVideoEncoder.a((HardwareVideoEncoder) target, value);
                break;
            default:
                SurfaceTextureHelper.f((SurfaceTextureHelper) target, value);
                break;
        }
    }
}
