/*
 * Carries only a kind and no target: run() calls EglBase10Impl.EglConnection.a() for kind 0 and
 * EglBase14Impl.EglConnection.b() for any other value.
 */
package org.webrtc;

public final class EglReleaseTask implements Runnable {
    // Selects which deferred call run() performs.
    public final int kind;

    public EglReleaseTask(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                EglBase10Impl.EglConnection.a();
                break;
            default:
                EglBase14Impl.EglConnection.b();
                break;
        }
    }
}
