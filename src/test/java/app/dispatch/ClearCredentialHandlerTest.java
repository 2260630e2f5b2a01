/*
 * Checks that a successful clear-credential result, passed through MethodChannelHandler with tag 2
 * into ClearCredentialHandler, reaches the callback as null exactly once, and only when the posted
 * executor task runs. The executor is the list's add method, so tasks pile up in posted until a
 * test runs them by hand. The callback puts results and errors alike into results, so one list
 * shows whether anything arrived at all.
 */
package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.CancellationSignal;

import app.bridge.MethodChannelHandler;

import credentials.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClearCredentialHandlerTest {
    private final List<Runnable> posted = new ArrayList<>();
    private final List<Object> results = new ArrayList<>();
    private final ResultCallback callback = new ResultCallback() {
        @Override
        public void onResult(Object result) {
            results.add(result);
        }

        @Override
        public void onError(Object error) {
            results.add(error);
        }
    };

    /** The clear-credential task's success, as MethodChannelHandler tag 2 hands it on. */
    private void signedOut(CancellationSignal signal) {
        new MethodChannelHandler(2, new ClearCredentialHandler(signal, posted::add, callback)).onSuccess(null);
    }

    @Test
    public void reportsNullOnceOnTheExecutor() {
        signedOut(new CancellationSignal());
        assertTrue(results.isEmpty());
        assertEquals(1, posted.size());
        posted.get(0).run();
        assertEquals(1, results.size());
        assertNull(results.get(0));
    }

    @Test
    public void cancelledRequestGetsNothing() {
        CancellationSignal signal = new CancellationSignal();
        // The signal is cancelled before the success arrives, so nothing may be posted and the
        // callback may never be reached.
        signal.cancel();
        signedOut(signal);
        assertTrue(posted.isEmpty());
        assertTrue(results.isEmpty());
    }
}
