// Stand-in for AndroidX credentials' controller of the credential selector UI: it holds the
// caller's callback.
package selector;

import credentials.ResultCallback;

public class SelectorController {
    private final ResultCallback callback;

    public SelectorController(ResultCallback callback) {
        this.callback = callback;
    }

    public ResultCallback getCallback() {
        return callback;
    }
}
