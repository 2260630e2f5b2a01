/*
 * A single-method callback that ends one authorize call with its AuthorizeResult.
 */
package app.bridge;

/**
 * Receives the outcome of one authorize call, exactly once.
 */
public interface AuthorizeCallback {
    void onResult(AuthorizeResult result);
}
