// Stand-in for Google Play services' Scope (com.google.android.gms.common.api), a sign-in service:
// one OAuth scope.
package com.google.android.gms.common.api;

public final class Scope {
    public final String scopeUri;

    public Scope(String scopeUri) {
        // This stub does no check, while Play services rejects a null or empty scope URI.
        this.scopeUri = scopeUri;
    }
}
