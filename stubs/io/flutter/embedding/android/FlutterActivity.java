// Stand-in for Flutter's embedding (FlutterActivity): creates the engine in onCreate and hands it
// to configureFlutterEngine, attaches the plugins to the activity, hands activity results to
// their listeners, passes memory trims and resumes to the renderer, and cleans the engine up in
// onDestroy.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This stub always makes a new engine and never runs a Dart entrypoint, while Flutter's
        // activity may take a cached engine and does run the Dart entrypoint.
        flutterEngine = new FlutterEngine(this);
        flutterEngine.getPlugins().attachToActivity(this);
        configureFlutterEngine(flutterEngine);
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public void cleanUpFlutterEngine(FlutterEngine flutterEngine) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        flutterEngine.getRenderer().onResume();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        flutterEngine.getRenderer().onTrimMemory(level);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityPluginBinding binding = flutterEngine.getPlugins().getActivityPluginBinding();
        if (binding != null) {
            binding.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        cleanUpFlutterEngine(flutterEngine);
        // This stub always destroys the engine, while Flutter's activity keeps an engine it did
        // not create.
        flutterEngine.destroy();
        super.onDestroy();
    }
}
