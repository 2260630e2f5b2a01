// Stand-in for Flutter's embedding (FlutterRenderer): hands out surface producers, takes their
// surfaces away on a memory trim in the background and gives them back when the activity resumes.
package io.flutter.embedding.engine.renderer;

import android.content.ComponentCallbacks2;

import io.flutter.view.TextureRegistry;

import java.util.ArrayList;
import java.util.List;

public final class FlutterRenderer implements TextureRegistry {
    public final List<SurfaceProducer> producers = new ArrayList<>();

    @Override
    public synchronized SurfaceProducer createSurfaceProducer() {
        SurfaceProducer producer = new SurfaceProducer(producers.size() + 1);
        producers.add(producer);
        return producer;
    }

    /** Trims below TRIM_MEMORY_BACKGROUND come while the app is in front, and keep the surfaces. */
    public synchronized void onTrimMemory(int level) {
        if (level < ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            return;
        }
        for (SurfaceProducer producer : producers) {
            producer.cleanUpSurface();
        }
    }

    /** Called from the activity's onResume. */
    public synchronized void onResume() {
        for (SurfaceProducer producer : producers) {
            producer.restoreSurface();
        }
    }
}
