package app.bridge;

import io.flutter.plugin.common.PluginRegistry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import callbacks.ResultCallbacks;

/**
 * Handles activity results for authorization and hands each one to the pending callback.
 */
public final class SignInActivityResultHandler implements PluginRegistry.ActivityResultListener, SignInApi {
    public final Context context;

    public final C.c_2 signInClient;


    public final C.c_2 authorizationClient;


    public final C.c_2 revocationClient;


    public Activity activity;


    public AuthorizeCallback callback;

    public SignInActivityResultHandler(Context context, C.c_2 signInClient, C.c_2 authorizationClient, C.c_2 revocationClient) {
        this.context = context;
        this.signInClient = signInClient;
        this.authorizationClient = authorizationClient;
        this.revocationClient = revocationClient;
    }

    @Override
    public final boolean a(int tag, int resultCode, final Intent data) {

        // Only request code 53294 is handled. Other codes return false so other listeners can
        // claim them.
        if (tag == 53294) {
            if (this.callback != null) {
                try {
                    // The account is read from the result intent. A failure there is reported
                    // through the catch below.
                    z0.a_2 signInAccount = C.c_2.a(this.context).d(data);
                    final AuthorizeCallback callback = this.callback;
                    PlatformAuthorizationResult authorizationResponse = new PlatformAuthorizationResult(signInAccount.h, signInAccount.g, signInAccount.j);
                        
                    callback.onResult(new H1.d_2(authorizationResponse));
                    return true;
                }
                catch (E0.e cause) {
                    // On failure the callback is completed and cleared, and false is returned.
                    ResultCallbacks.completeWith(this.callback, new AuthorizeFailure(AuthorizeFailureType.API_EXCEPTION, cause.getMessage(), null));
                    this.callback = null;
                    return false;
                }
            }

            // A result with no pending callback is logged and left unconsumed.
            Log.e("google_sign_in", "Unexpected authorization result callback");
            return false;
        }

        return false;
    }
}
