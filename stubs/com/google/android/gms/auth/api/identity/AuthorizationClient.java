// Stand-in for Google Play services' AuthorizationClient (com.google.android.gms.auth.api.identity),
// a sign-in service. It signs nobody in: authorize answers what a test or the example set in
// `failure` (failing with it) or else in `answer` (a token, or a needed resolution), and a
// resolution's result intent is read back from its extras "accessToken", "serverAuthCode" and
// "grantedScopes" (a string array list).
package com.google.android.gms.auth.api.identity;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class AuthorizationClient {
    public static volatile AuthorizationResult answer;
    public static volatile Exception failure;

    public Task<AuthorizationResult> authorize(AuthorizationRequest request) {
        Exception error = failure;
        return error != null ? new Task<>(null, error) : new Task<>(answer, null);
    }

    public AuthorizationResult getAuthorizationResultFromIntent(Intent data) throws ApiException {
        if (data == null || !data.hasExtra("accessToken")) {
            throw new ApiException("The intent holds no authorization result");
        }
        return new AuthorizationResult(data.getStringExtra("accessToken"), data.getStringExtra("serverAuthCode"),
                data.getStringArrayListExtra("grantedScopes"), null);
    }
}
