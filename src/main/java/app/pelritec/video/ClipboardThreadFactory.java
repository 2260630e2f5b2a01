/*
 * Gives every thread it creates the name AmagingClipboardIO, for ClipboardHandler's executor.
 */
package app.pelritec.video;

import java.util.concurrent.ThreadFactory;

public final class ClipboardThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable runnable) {
        return new Thread(runnable, "AmagingClipboardIO");
    }
}
