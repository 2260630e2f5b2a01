// Stand-in for Flutter's embedding (io.flutter.view.TextureRegistry): a surface producer whose
// Surface is a real one, backed by a SurfaceTexture. The host takes the surface away on a memory
// trim (onSurfaceCleanup) and gives a new one when the activity resumes (onSurfaceAvailable).
package io.flutter.view;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public interface TextureRegistry {
    SurfaceProducer createSurfaceProducer();

    /**
     * This stub is a final class, while Flutter's SurfaceProducer is an interface whose
     * implementations feed a texture that the engine draws.
     */
    final class SurfaceProducer {
        public interface Callback {
            void onSurfaceAvailable();

            void onSurfaceCleanup();
        }

        private final long id;
        private int width = 1;
        private int height = 1;
        private Surface surface;
        private Callback callback;
        private boolean surfaceLost;

        public SurfaceProducer(long id) {
            this.id = id;
        }

        public long id() {
            return id;
        }

        public void setSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public synchronized Surface getSurface() {
            if (surface == null) {
                SurfaceTexture texture = new SurfaceTexture((int) id);
                texture.setDefaultBufferSize(width, height);
                surface = new Surface(texture);
            }
            return surface;
        }

        public void setCallback(Callback callback) {
            this.callback = callback;
        }

        /** No frame is drawn: nothing renders the texture here. */
        public void scheduleFrame() {
        }

        /** The host's part on a memory trim: the callback is told, then a held surface released. */
        public void cleanUpSurface() {
            synchronized (this) {
                if (surface == null) {
                    return;
                }
                surfaceLost = true;
            }
            if (callback != null) {
                callback.onSurfaceCleanup();
            }
            release();
        }

        /** The host's part on resume: after a cleanup, the next getSurface() makes a new one. */
        public void restoreSurface() {
            synchronized (this) {
                if (!surfaceLost) {
                    return;
                }
                surfaceLost = false;
            }
            if (callback != null) {
                callback.onSurfaceAvailable();
            }
        }

        public synchronized void release() {
            if (surface != null) {
                surface.release();
                surface = null;
            }
        }
    }
}
