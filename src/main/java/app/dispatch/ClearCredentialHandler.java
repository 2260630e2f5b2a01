/*
 * Acts as a one-argument callback for a successful sign-out while clearing credentials: unless the
 * cancellation signal has fired, it logs the sign-out and hands a TaskRunnable of kind 0 to the
 * executor, which reports a null result to the callback.
 */
package app.dispatch;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import android.os.CancellationSignal;
import android.util.Log;

import credentials.ResultCallback;

import java.util.concurrent.Executor;

public final class ClearCredentialHandler extends Lambda implements Function1 {
    public final ResultCallback callback;
    public final Executor executor;
    public final CancellationSignal signal;

    public ClearCredentialHandler(CancellationSignal signal, Executor executor, ResultCallback callback) {
        super(1);
        this.signal = signal;
        this.executor = executor;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object obj) {
        if (!Cancellation.isCancelled(signal)) {
            Log.i("PlayServicesImpl", "During clear credential, signed out successfully!");
            executor.execute(new TaskRunnable(0, callback));
        }
        // Unit is returned whether or not the work was posted.
        return Unit.INSTANCE;
    }
}
