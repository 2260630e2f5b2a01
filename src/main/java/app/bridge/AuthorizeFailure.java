/*
 * Holds the three parts of a failed authorize reply in public final fields set once by the
 * constructor; details may be any object, null included.
 */
package app.bridge;

/**
 * An authorize call that ended without a token: the kind of failure, its message and any details.
 */
public final class AuthorizeFailure extends AuthorizeResult {
    public final AuthorizeFailureType type;
    public final String message;
    public final Object details;

    public AuthorizeFailure(AuthorizeFailureType type, String message, Object details) {
        this.type = type;
        this.message = message;
        this.details = details;
    }
}
