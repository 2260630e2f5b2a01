/*
 * Defers one call until run: kind chooses the action and fixes the types that target and argument
 * are cast to. The actions carry a result or failure to a callback, end a view transition, add a
 * lifecycle observer, deliver a typeface or pass values to static helpers. Kinds 0 to 2 report
 * errors to a ResultCallback, kinds 3 to 5 go to a SelectorController's callback and kinds 6 to 9
 * go to a ProviderController's callback.
 */
package app.dispatch;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import activity.ResultDispatch;
import activity.ResultHandler;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.cloudwebrtc.webrtc.audio.AudioSwitchManager;
import com.cloudwebrtc.webrtc.utils.AnyThreadResult;
import com.cloudwebrtc.webrtc.utils.AnyThreadSink;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import credentials.CredentialResult;
import credentials.ResultCallback;

import failures.ClearFailure;
import failures.ProviderFailure;
import failures.RequestFailure;

import androidx.core.provider.FontsContractCompat;

import java.io.File;

import app.pelritec.video.ClipboardHandler;

import provider.ProviderController;

import selector.SelectorController;

public final class ResultRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public ResultRunnable(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Any kind not listed, 16 or higher or negative, falls to the default case, and a target
        // or argument of the wrong type for its kind throws ClassCastException.
        switch (kind) {
            // Kinds 0, 4 and 7 pass the value held in a Ref.ObjectRef, not the ref itself.
            case 0:
                ((ResultCallback) target).onError(((Ref.ObjectRef) argument).element);
                return;
            // Only the exception's message is kept, wrapped in a ClearFailure, so the exception's
            // type and stack trace do not reach the callback.
            case 1:
                ((ResultCallback) target).onError(new ClearFailure(((Exception) argument).getMessage()));
                return;
            // The argument goes to onError as it is, with no wrapping.
            case 2:
                ((ResultCallback) target).onError(argument);
                return;
            // Success reaches onResult, while kinds 5, 8 and 9 cast the argument to the failure
            // type passed to the callback.
            case 3:
                ((SelectorController) target).getCallback().onResult((CredentialResult) argument);
                return;
            case 4:
                ((SelectorController) target).getCallback().onError(((Ref.ObjectRef) argument).element);
                return;
            case 5:
                ((SelectorController) target).getCallback().onError((ProviderFailure) argument);
                return;
            case 6:
                ((ProviderController) target).getCallback().onResult((CredentialResult) argument);
                return;
            case 7:
                ((ProviderController) target).getCallback().onError(((Ref.ObjectRef) argument).element);
                return;
            case 8:
                ((ProviderController) target).getCallback().onError((ProviderFailure) argument);
                return;
            case 9:
                ((ProviderController) target).getCallback().onError((RequestFailure) argument);
                return;
            case 10:
                ViewGroup viewGroup = (ViewGroup) target;
                Intrinsics.checkNotNullParameter(viewGroup, "$container");
                // The argument is the view whose transition the container ends.
                viewGroup.endViewTransition((View) argument);
                return;
            case 11:
                // The handler is wrapped in a ResultDispatch together with the activity and added
                // as an observer of the activity's lifecycle registry.
                SignInHubActivity signInHubActivity = (SignInHubActivity) target;
                ResultHandler resultHandler = (ResultHandler) argument;
                signInHubActivity.lifecycleRegistry.addObserver(new ResultDispatch(resultHandler, signInHubActivity));
                return;
            // Kinds 12 to 14 hand target and argument straight to static methods of the target's
            // class.
            case 12:
                AudioSwitchManager.g((AudioSwitchManager) target, (Class) argument);
                return;
            case 13:
                AnyThreadResult.b((AnyThreadResult) target, argument);
                return;
            case 14:
                AnyThreadSink.a((AnyThreadSink) target, argument);
                return;
            case 15:
                ((FontsContractCompat.FontRequestCallback) target).onTypefaceRetrieved((Typeface) argument);
                return;
            // deleteOldCacheFiles receives the file's name, not the File itself.
            default:
                ((ClipboardHandler) target).deleteOldCacheFiles(((File) argument).getName());
                return;
        }
    }
}
