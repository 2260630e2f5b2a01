/*
 * Holds one target and a kind so that a single call on that target can run later as a Runnable.
 * run() casts target to the type its kind expects. Kinds 3 and 4 call release() directly, kinds 0
 * to 2 and 5 call static helpers, and any other kind goes to VideoFileRenderer.b.
 */
package org.webrtc;

public final class DeferredActionTask implements Runnable {
    // Selects which deferred call run() performs.
    public final int kind;
    public final Object target;

    public DeferredActionTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                EglBase10Impl.EglConnection.b((EglBase10Impl.EglConnection) target);
                break;
            case 1:
                EglBase14Impl.EglConnection.a((EglBase14Impl.EglConnection) target);
                break;
            case 2:
                EglRenderer.f((EglRenderer) target);
                break;
            case 3:
                ((EglBase.EglConnection) target).release();
                break;
            case 4:
                ((VideoFrame.I420Buffer) target).release();
                break;
            case 5:
                ScreenCapturerAndroid.a((ScreenCapturerAndroid) target);
                break;
            default:
                VideoFileRenderer.b((VideoFileRenderer) target);
                break;
        }
    }
}
