// Stand-in for Flutter's FlutterLoader (a Flutter internal): the engine bridge it starts.
package io.flutter.embedding.engine.loader;

import io.flutter.embedding.engine.FlutterJNI;

public class FlutterLoader {
    public final FlutterJNI flutterJni = new FlutterJNI();
}
