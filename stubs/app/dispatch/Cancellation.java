// Stand-in for the AndroidX credential provider's cancellation check (a sign-in service).
package app.dispatch;

import android.os.CancellationSignal;

public final class Cancellation {
    private Cancellation() {
    }

    /** True when the request's signal exists and has been cancelled. */
    public static boolean isCancelled(CancellationSignal signal) {
        return signal != null && signal.isCanceled();
    }
}
