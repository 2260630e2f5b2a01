/*
 * Defers a call on one EglThread: run() passes the stored thread to EglThread.c for kind 0 and to
 * EglThread.d for every other kind.
 */
package org.webrtc;

public final class EglThreadTask implements Runnable {
    // Selects which deferred call run() performs.
    public final int kind;
    public final EglThread thread;

    public EglThreadTask(EglThread thread, int kind) {
        this.kind = kind;
        this.thread = thread;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                EglThread.c(thread);
                break;
            default:
                EglThread.d(thread);
                break;
        }
    }
}
