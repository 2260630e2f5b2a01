package app.dispatch;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import android.os.CancellationSignal;
import android.util.Log;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;

import credentials.ResultCallback;

import java.util.concurrent.Executor;

/**
 * Runs after the clear-credential sign-out completes. It reports success on the given executor
 * unless the signal was cancelled.
 */
public final class ClearCredentialHandler extends Lambda implements Function1 {
    public final ResultCallback $callback;
    public final Executor $executor;
    public final CancellationSignal $signal;

    public ClearCredentialHandler(CancellationSignal cancellationSignal, Executor executor, ResultCallback callback) {
        super(1);
        this.$signal = cancellationSignal;
        this.$executor = executor;
        this.$callback = callback;
    }

    @Override
    public final Object invoke(Object obj) {
        CredentialProviderPlayServicesImpl.Companion companion = CredentialProviderPlayServicesImpl.Companion;
        CancellationSignal cancellationSignal = this.$signal;
        // A cancelled request receives no callback at all.
        if (!Cancellation.isCancelled(cancellationSignal)) {
            Log.i("PlayServicesImpl", "During clear credential, signed out successfully!");
            // Kind 0 calls onResult(null) on the callback, meaning success with no value.
            TaskRunnable taskRunnable = new TaskRunnable(0, this.$callback);
            Executor executor = this.$executor;
            executor.execute(taskRunnable);
        }
        return Unit.INSTANCE;
    }
}
