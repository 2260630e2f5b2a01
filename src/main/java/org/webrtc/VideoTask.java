/*
 * Defers a call that takes a target and one argument, both held as Object and cast in run()
 * according to kind. Kind 0 pairs a TextureBufferImpl with its RefCountMonitor, kinds 1 and 2 work
 * on an EglRenderer, and kinds 3 and 4 work on a VideoFileRenderer. Any other kind passes a
 * VideoFrame to VideoSource.c.
 */
package org.webrtc;

import java.util.concurrent.CountDownLatch;

public final class VideoTask implements Runnable {
    // Selects which deferred call run() performs.
    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * The parameter order is target, kind, argument, unlike the other tasks, which take kind last
     * or first.
     */
    public VideoTask(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                TextureBufferImpl.b((TextureBufferImpl) target, (TextureBufferImpl.RefCountMonitor) argument);
                break;
            case 1:
                EglRenderer.g((EglRenderer) target, (Runnable) argument);
                break;
            case 2:
                EglRenderer.c((EglRenderer) target, (CountDownLatch) argument);
                break;
            case 3:
                VideoFileRenderer.a((VideoFileRenderer) target, (VideoFrame) argument);
                break;
            case 4:
                VideoFileRenderer.c((VideoFileRenderer) target, (CountDownLatch) argument);
                break;
            default:
                VideoSource.c((VideoSource) target, (VideoFrame) argument);
                break;
        }
    }
}
