// Stand-in for Google Play services' AuthorizationRequest (com.google.android.gms.auth.api.identity),
// a sign-in service: the scopes asked for and the request's options, as its builder was given them.
package com.google.android.gms.auth.api.identity;

import android.accounts.Account;

import com.google.android.gms.common.api.Scope;

import java.util.List;

public final class AuthorizationRequest {
    public List<Scope> requestedScopes;
    public String hostedDomain;
    public Account account;
    public String serverClientId;
    public boolean forceCodeForRefreshToken;

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final AuthorizationRequest request = new AuthorizationRequest();

        public Builder setRequestedScopes(List<Scope> scopes) {
            // Takes any list, even an empty or null one, where the Play services builder rejects a
            // null or empty list.
            request.requestedScopes = scopes;
            return this;
        }

        public Builder filterByHostedDomain(String domain) {
            request.hostedDomain = domain;
            return this;
        }

        public Builder setAccount(Account account) {
            request.account = account;
            return this;
        }

        public Builder requestOfflineAccess(String serverClientId, boolean forceCodeForRefreshToken) {
            request.serverClientId = serverClientId;
            request.forceCodeForRefreshToken = forceCodeForRefreshToken;
            return this;
        }

        public AuthorizationRequest build() {
            return request;
        }
    }
}
