// Stand-in for AndroidX credentials' exception for a clear-credential request that failed.
package failures;

public class ClearFailure extends Exception {
    public ClearFailure(String message) {
        super(message);
    }
}
