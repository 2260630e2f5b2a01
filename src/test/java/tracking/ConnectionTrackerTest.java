/*
 * Robolectric tests of ConnectionTracker.bind and unbind against the application's
 * ShadowApplication. A package marked as stopped is refused before any binding. Bound components
 * get the binder the shadow was told to return. That binder is delivered through the executor
 * handed to bind when there is one, and otherwise on the main looper. A second unbind that throws
 * is not passed on to the caller.
 */
package tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import connection.ServiceBinding;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTrackerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    /**
     * JUnit builds a new test instance for each test method, so each test gets a fresh tracker.
     */
    private final ConnectionTracker tracker = new ConnectionTracker();

    @Test
    public void stoppedPackageIsRefused() {
        PackageInfo info = new PackageInfo();
        info.packageName = "test.stopped";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // FLAG_STOPPED makes the shadow package manager report this package as stopped.
        info.applicationInfo.flags = ApplicationInfo.FLAG_STOPPED;
        shadowOf(app.getPackageManager()).installPackage(info);
        Intent intent = new Intent().setComponent(new ComponentName("test.stopped", "test.stopped.Svc"));
        // The refusal is reported as false.
        assertFalse(tracker.bind(app, "t", intent, new ServiceBinding(), Runnable::run));
        // No connection was registered with the shadow either.
        assertTrue(shadowApp.getBoundServiceConnections().isEmpty());
    }

    @Test
    public void bindsWithAndWithoutExecutorAndUnbindsTwice() {
        // Our own package is installed and running; the second one is unknown, which does not count as stopped.
        ComponentName own = new ComponentName(app.getPackageName(), "test.Svc");
        ComponentName unknown = new ComponentName("test.unknown", "test.unknown.Svc");
        IBinder binder = new Binder();
        // The shadow hands this binder to a connection bound to either component.
        shadowApp.setComponentNameAndServiceForBindService(own, binder);
        shadowApp.setComponentNameAndServiceForBindService(unknown, binder);
        ServiceBinding viaExecutor = new ServiceBinding();
        ServiceBinding plain = new ServiceBinding();
        List<Runnable> handed = new ArrayList<>();
        assertTrue(tracker.bind(app, "t", new Intent().setComponent(own), viaExecutor, handed::add));
        assertTrue(tracker.bind(app, "t", new Intent().setComponent(unknown), plain, null));
        // Running the main looper delivers the plain binding's connection.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(binder, plain.service);
        // The connection comes only through the executor that was handed in.
        assertNull(viaExecutor.service);
        // Exactly one runnable was handed to the executor, and running it delivers the connection.
        assertEquals(1, handed.size());
        handed.get(0).run();
        assertSame(binder, viaExecutor.service);
        assertEquals(2, shadowApp.getBoundServiceConnections().size());

        // As on a device, unbinding a connection that is no longer bound throws; the tracker swallows it.
        tracker.unbind(app, plain);
        // From here on, the shadow throws on unbind.
        shadowApp.setUnbindServiceShouldThrowIllegalArgument(true);
        tracker.unbind(app, plain);
        // The first unbind took two connections down to one; the second, which throws, changes
        // nothing.
        assertEquals(1, shadowApp.getBoundServiceConnections().size());
    }
}
