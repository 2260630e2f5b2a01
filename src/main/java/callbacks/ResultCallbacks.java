/*
 * Passes a finished AuthorizeResult straight to its callback with no queuing or thread switch, so
 * the callback runs on whichever thread calls completeWith.
 */
package callbacks;

import app.bridge.AuthorizeCallback;
import app.bridge.AuthorizeResult;

/**
 * Completes a pending authorize callback.
 */
public final class ResultCallbacks {
    private ResultCallbacks() {
    }

    /** Hands result (a token or a failure) to callback. */
    public static void completeWith(AuthorizeCallback callback, AuthorizeResult result) {
        callback.onResult(result);
    }
}
