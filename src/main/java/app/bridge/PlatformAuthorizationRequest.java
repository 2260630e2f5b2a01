/*
 * Holds the parameters of one authorization request as a value: scopes, an optional hosted domain,
 * an optional account email and an optional server client id for a forced refresh token. Equality
 * and hashing both go through asList, so two requests with equal fields compare equal and hash
 * alike.
 */
package app.bridge;

import java.util.Objects;
import kotlin.collections.CollectionsKt;

import java.util.List;

public final class PlatformAuthorizationRequest {
    public final List scopes;
    public final String hostedDomain;
    public final String accountEmail;
    public final String forcedRefreshServerClientId;
    public PlatformAuthorizationRequest(
        List scopes, 
        String hostedDomain, 
        String accountEmail, 
        String forcedRefreshServerClientId) {
        this.scopes = scopes;
        this.hostedDomain = hostedDomain;
        this.accountEmail = accountEmail;
        this.forcedRefreshServerClientId = forcedRefreshServerClientId;
    }

    /**
     * This fixed field order is shared by equals and hashCode.
     */
    public final List asList() {
        return CollectionsKt.listOf(new Object[] {scopes, hostedDomain, accountEmail, forcedRefreshServerClientId});
    }

    @Override
    public final boolean equals(final Object other) {
        if (!(other instanceof PlatformAuthorizationRequest)) {
          return false;
        } else if (this == other) {
          return true;
        } else {
          // deepEquals compares the two lists field by field, treating nulls in the same position
          // as equal.
          return Objects.deepEquals(this.asList(), ((PlatformAuthorizationRequest)other).asList());
        }
    }

    @Override
    public final int hashCode() {
        return this.asList().hashCode();
    }

    @Override
    public final String toString() {
        // The last field prints under the label serverClientIdForForcedRefreshToken.
        return "PlatformAuthorizationRequest(scopes=" + this.scopes + ", hostedDomain=" + this.hostedDomain + ", accountEmail=" + this.accountEmail + ", serverClientIdForForcedRefreshToken=" + this.forcedRefreshServerClientId + ")";
    }
}
