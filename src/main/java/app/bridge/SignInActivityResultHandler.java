/*
 * Runs Play services authorization for the Flutter sign-in API and delivers each outcome to an
 * AuthorizeCallback. authorize builds the request from the scopes and options. When user
 * interaction is needed, it keeps the callback in a field and starts the resolution from the
 * current activity. onActivityResult later turns the returned intent into a
 * PlatformAuthorizationResult or a failure. The plugin sets and clears the activity field as the
 * activity attaches and detaches, and the callback field holds at most one pending request.
 */
package app.bridge;

import io.flutter.plugin.common.PluginRegistry;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;

import callbacks.ResultCallbacks;

import com.google.android.gms.auth.api.identity.AuthorizationRequest;
import com.google.android.gms.auth.api.identity.AuthorizationResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;

public final class SignInActivityResultHandler implements PluginRegistry.ActivityResultListener, SignInApi {
    public final Context context;

    public final Identity signInClient;


    public final Identity authorizationClient;


    public final Identity revocationClient;


    /**
     * Null while no activity is attached; authorize then reports NO_ACTIVITY when a resolution is
     * needed.
     */
    public Activity activity;


    /**
     * Set only while a resolution activity is running; onActivityResult takes it and clears it.
     */
    public AuthorizeCallback callback;

    public SignInActivityResultHandler(Context context, Identity signInClient, Identity authorizationClient, Identity revocationClient) {
        this.context = context;
        this.signInClient = signInClient;
        this.authorizationClient = authorizationClient;
        this.revocationClient = revocationClient;
    }

    @Override
    public final boolean onActivityResult(int requestCode, int resultCode, final Intent data) {

        // 53294 is the request code that authorize starts the resolution with. Returning false for
        // other codes leaves them to other listeners.
        if (requestCode == 53294) {
            if (this.callback != null) {
                try {
                    AuthorizationResult authorizationResult = Identity.getAuthorizationClient(this.context).getAuthorizationResultFromIntent(data);
                    // The callback is cleared before it is invoked, so a later result with the
                    // same code finds none and is logged as unexpected.
                    final AuthorizeCallback callback = this.callback;
                    this.callback = null;
                    PlatformAuthorizationResult authorizationResponse = new PlatformAuthorizationResult(authorizationResult.getAccessToken(), authorizationResult.getServerAuthCode(), authorizationResult.getGrantedScopes());
                        
                    callback.onResult(authorizationResponse);
                    return true;
                }
                catch (ApiException cause) {
                    // The failure goes to the pending callback, which is then cleared, and the
                    // result is reported as not handled.
                    ResultCallbacks.completeWith(this.callback, new AuthorizeFailure(AuthorizeFailureType.API_EXCEPTION, cause.getMessage(), null));
                    this.callback = null;
                    return false;
                }
            }

            Log.e("google_sign_in", "Unexpected authorization result callback");
            return false;
        }

        return false;
    }

    /**
     * A token is reported at once. A needed resolution is started from the activity for request
     * code 53294 and the callback kept for onActivityResult. A failing client reaches the callback
     * through MethodChannelHandler.onFailure.
     */
    @Override
    public final void authorize(PlatformAuthorizationRequest request, final AuthorizeCallback callback) {
        ArrayList<Scope> scopes = new ArrayList<>();
        // Each scope must be a String; it is wrapped as a Scope.
        for (Object scope : request.scopes) {
            scopes.add(new Scope((String) scope));
        }
        AuthorizationRequest.Builder builder = AuthorizationRequest.builder().setRequestedScopes(scopes);
        if (request.hostedDomain != null) {
            builder.filterByHostedDomain(request.hostedDomain);
        }
        if (request.accountEmail != null) {
            // The email is used as an account of type com.google.
            builder.setAccount(new Account(request.accountEmail, "com.google"));
        }
        if (request.forcedRefreshServerClientId != null) {
            // Requests a server auth code for this client id, with the flag set that forces a
            // refresh token.
            builder.requestOfflineAccess(request.forcedRefreshServerClientId, true);
        }
        Identity.getAuthorizationClient(this.context).authorize(builder.build())
            .addOnSuccessListener(result -> {
                if (!result.hasResolution()) {
                    ResultCallbacks.completeWith(callback, new PlatformAuthorizationResult(result.getAccessToken(), result.getServerAuthCode(), result.getGrantedScopes()));
                    return;
                }
                if (this.activity == null) {
                    ResultCallbacks.completeWith(callback, new AuthorizeFailure(AuthorizeFailureType.NO_ACTIVITY, "No activity to start the authorization resolution from", null));
                    return;
                }
                // If the intent cannot be sent, the field is cleared again below, so a failed
                // start leaves no pending callback.
                this.callback = callback;
                try {
                    this.activity.startIntentSenderForResult(result.getPendingIntent().getIntentSender(), 53294, null, 0, 0, 0, null);
                } catch (IntentSender.SendIntentException cause) {
                    this.callback = null;
                    ResultCallbacks.completeWith(callback, new AuthorizeFailure(AuthorizeFailureType.PENDING_INTENT_EXCEPTION, cause.getMessage(), null));
                }
            })
            .addOnFailureListener(new MethodChannelHandler(0, callback));
    }
}
