// Stand-in for AndroidX credentials' exception for a credential request the provider refused.
package failures;

public class RequestFailure extends Exception {
}
