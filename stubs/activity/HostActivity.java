// Stand-in for AndroidX's ComponentActivity: its lifecycle registry.
package activity;

import android.app.Activity;

import androidx.lifecycle.LifecycleRegistry;

public class HostActivity extends Activity {
    /**
     * Nothing moves this registry with the activity's callbacks here, unlike AndroidX, whose
     * activity dispatches each lifecycle event to it.
     */
    public final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry();
}
