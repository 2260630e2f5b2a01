package app.bridge;

/**
 * The sign-in API that the Dart side calls, registered on the messenger by SignInApiRegistrar.
 */
public interface SignInApi {
    /**
     * Asks for the request's scopes. The callback gets a PlatformAuthorizationResult or an
     * AuthorizeFailure, now or once the user has answered a resolution.
     */
    void authorize(PlatformAuthorizationRequest request, AuthorizeCallback callback);
}
