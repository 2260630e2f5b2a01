// Stand-in for Google Play services' Identity API entry (com.google.android.gms.auth.api.identity),
// a sign-in service: it hands out the authorization client.
package com.google.android.gms.auth.api.identity;

import android.content.Context;

public final class Identity {
    public static AuthorizationClient getAuthorizationClient(Context context) {
        // The context is ignored in this stub, while Play services builds the client on it.
        return new AuthorizationClient();
    }
}
