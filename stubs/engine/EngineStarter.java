// Stand-in for Flutter's start-up task of its loader (a Flutter internal).
package engine;

import io.flutter.embedding.engine.loader.FlutterLoader;

public class EngineStarter {
    public final FlutterLoader loader;

    public EngineStarter(FlutterLoader loader) {
        this.loader = loader;
    }
}
