/*
 * Pairs an IntentSenderRequest with the ActivityOptions to launch it with, held together as one
 * unchangeable value.
 */
package activity.result;

import android.app.ActivityOptions;

public final class ActivityLaunchRequest {

    public final ActivityOptions options;
    public final IntentSenderRequest request;

    public ActivityLaunchRequest(IntentSenderRequest request, ActivityOptions options) {
        this.request = request;
        this.options = options;
    }
}
