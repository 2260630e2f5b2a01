// Stand-in for AndroidX credentials' callback of a credential request (CredentialManagerCallback):
// a result, or an error.
package credentials;

public interface ResultCallback<R, E> {
    void onResult(R result);

    void onError(E error);
}
