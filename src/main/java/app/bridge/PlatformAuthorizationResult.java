/*
 * Carries what a successful authorization returned: an access token, a server auth code and the
 * granted scopes. Like the request class, it compares and hashes through asList, field by field in
 * that order.
 */
package app.bridge;

import java.util.Objects;
import kotlin.collections.CollectionsKt;

import java.util.List;

/**
 * As an AuthorizeResult subtype it can be passed straight to an AuthorizeCallback or
 * ResultCallbacks.completeWith.
 */
public final class PlatformAuthorizationResult extends AuthorizeResult {
    public final String accessToken;
    public final String serverAuthCode;
    public final List grantedScopes;

    public PlatformAuthorizationResult(final String accessToken, final String serverAuthCode, final List grantedScopes) {
        super();

        this.accessToken = accessToken;
        this.serverAuthCode = serverAuthCode;
        this.grantedScopes = grantedScopes;
    }

     public final List asList() {
        return CollectionsKt.listOf(new Object[] {this.accessToken, this.serverAuthCode, this.grantedScopes});
     }

    @Override
    public final boolean equals(final Object other) {
        if (!(other instanceof PlatformAuthorizationResult)) {
          return false;
        } else if (this == other) {
          return true;
        } else {
          return Objects.deepEquals(this.asList(), ((PlatformAuthorizationResult)other).asList());
        }
    }

    @Override
    public final int hashCode() {
        return this.asList().hashCode();
    }

    @Override
    public final String toString() {
        return "PlatformAuthorizationResult(accessToken=" + this.accessToken + ", serverAuthCode=" + this.serverAuthCode + ", grantedScopes=" + this.grantedScopes + ")";
    }
}
