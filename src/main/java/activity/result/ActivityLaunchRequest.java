package activity.result;

import launch.ActivityOptions;

/**
 * Pairs a result request with the options used to launch it.
 */
public final class ActivityLaunchRequest {

    public final ActivityOptions options;
    public final ResultRequest request;

    public ActivityLaunchRequest(ResultRequest request, ActivityOptions options) {
        this.request = request;
        this.options = options;
    }
}
