package app.bridge;

/**
 * What an authorize call ends with: a PlatformAuthorizationResult or an AuthorizeFailure.
 */
public abstract class AuthorizeResult {
}
