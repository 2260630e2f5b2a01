package app.bridge;

/**
 * Why an authorize call failed.
 */
public enum AuthorizeFailureType {
    /** The authorization client failed the request. */
    AUTHORIZE_FAILURE,
    /** A resolution was needed but no activity is attached to start it. */
    NO_ACTIVITY,
    /** The resolution's pending intent could not be started. */
    PENDING_INTENT_EXCEPTION,
    /** The resolution's result intent could not be read. */
    API_EXCEPTION
}
