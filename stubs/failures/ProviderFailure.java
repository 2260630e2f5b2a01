// Stand-in for AndroidX credentials' exception for a provider that failed to run the request.
package failures;

public class ProviderFailure extends Exception {
    public ProviderFailure(String message) {
        super(message);
    }
}
