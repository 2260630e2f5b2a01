// Stand-in for AndroidX credentials' Play-services controller of a credential request: it holds
// the caller's callback.
package provider;

import credentials.ResultCallback;

public class ProviderController {
    private final ResultCallback callback;

    public ProviderController(ResultCallback callback) {
        this.callback = callback;
    }

    public ResultCallback getCallback() {
        return callback;
    }
}
