/*
 * A ServiceConnection that keeps the latest binder in a volatile field. The field is set on
 * connect and cleared to null on disconnect, so readers on other threads see either the current
 * binder or null.
 */
package connection;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * The connection ConnectionTracker binds with. It holds the bound service's binder while the
 * service is connected.
 */
public final class ServiceBinding implements ServiceConnection {
    public volatile IBinder service;

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        this.service = binder;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.service = null;
    }
}
