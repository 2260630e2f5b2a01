// Stand-in for Google Play services' AuthorizationResult (com.google.android.gms.auth.api.identity),
// a sign-in service: a granted token, or the pending intent of a needed resolution.
package com.google.android.gms.auth.api.identity;

import android.app.PendingIntent;

import java.util.List;

public final class AuthorizationResult {
    private final String accessToken;
    private final String serverAuthCode;
    private final List<String> grantedScopes;
    private final PendingIntent pendingIntent;

    public AuthorizationResult(String accessToken, String serverAuthCode, List<String> grantedScopes, PendingIntent pendingIntent) {
        this.accessToken = accessToken;
        this.serverAuthCode = serverAuthCode;
        this.grantedScopes = grantedScopes;
        this.pendingIntent = pendingIntent;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }

    public List<String> getGrantedScopes() {
        return grantedScopes;
    }

    public boolean hasResolution() {
        return pendingIntent != null;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }
}
