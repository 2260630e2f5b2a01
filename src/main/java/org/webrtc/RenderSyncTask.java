/*
 * Defers a call on one RenderSynchronizer: run() hands it to RenderSynchronizer.a for kind 0 and
 * to RenderSynchronizer.c for any other kind, so all nonzero kinds behave alike.
 */
package org.webrtc;

public final class RenderSyncTask implements Runnable {
    // Selects which deferred call run() performs.
    public final int kind;
    public final RenderSynchronizer synchronizer;

    public RenderSyncTask(RenderSynchronizer synchronizer, int kind) {
        this.kind = kind;
        this.synchronizer = synchronizer;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                RenderSynchronizer.a(synchronizer);
                break;
            default:
                RenderSynchronizer.c(synchronizer);
                break;
        }
    }
}
