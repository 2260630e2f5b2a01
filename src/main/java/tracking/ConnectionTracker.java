/*
 * Binds and unbinds Android services. bind logs a warning and returns false for a component whose
 * package is marked stopped; otherwise it binds with the executor overload when an executor is
 * given on API 29 or later. unbind ignores IllegalArgumentException, IllegalStateException and
 * NoSuchElementException from unbindService.
 */
package tracking;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import connection.ServiceBinding;

import java.util.NoSuchElementException;
import java.util.concurrent.Executor;

import support.AppContexts;

public final class ConnectionTracker {
    public static volatile ConnectionTracker instance;
    public static final Object lock = new Object();

    public final void unbind(Context context, ServiceBinding binding) {
        try {
            context.unbindService(binding);
        } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException unused) {
        }
    }

    public final boolean bind(Context context, String str, Intent intent, ServiceBinding binding, Executor executor) {
        ComponentName componentName = intent.getComponent();
        if (componentName != null) {
            String packageName = componentName.getPackageName();
            // A package the package manager cannot find is not treated as stopped, and binding
            // goes ahead.
            try {
                if ((AppContexts.of(context).context.getPackageManager().getApplicationInfo(packageName, 0).flags & ApplicationInfo.FLAG_STOPPED) != 0) {
                    Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
                    return false;
                }
            } catch (PackageManager.NameNotFoundException unused) {
            }
        }
        // Both paths pass the same flags, and an intent without a component skips the stopped
        // check.
        return Build.VERSION.SDK_INT < 29 || executor == null ? context.bindService(intent, binding, 4225) : context.bindService(intent, 4225, executor, binding);
    }
}
