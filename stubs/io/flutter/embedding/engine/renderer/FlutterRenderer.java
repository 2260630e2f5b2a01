// Stand-in for Flutter's embedding (FlutterRenderer): hands out surface producers.
package io.flutter.embedding.engine.renderer;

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
}
