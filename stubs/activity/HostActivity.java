// Stand-in for AndroidX's ComponentActivity: its lifecycle registry and its class-initialisation
// marker.
package activity;

import android.app.Activity;

import androidx.lifecycle.LifecycleRegistry;

public class HostActivity extends Activity {
    public static int state;

    public final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry();
}
