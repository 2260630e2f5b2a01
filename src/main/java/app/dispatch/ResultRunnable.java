package app.dispatch;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import activity.HostActivity;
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

/**
 * A single Runnable type for many small posts. kind selects the action, target is the receiver,
 * and argument is the value passed to it. The constructor's kind must match the runtime types of
 * both objects, or run throws ClassCastException.
 */
public final class ResultRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public ResultRunnable(Object obj, int i, Object obj2) {
        this.kind = i;
        this.target = obj;
        this.argument = obj2;
    }

    @Override
    public final void run() {
        int i = this.kind;
        Object obj = this.argument;
        Object obj2 = this.target;
        switch (i) {
            // Kinds 0, 4 and 7 pass the value held in a Ref.ObjectRef, not the ref itself.
            case 0:
                ((ResultCallback) obj2).onError(((Ref.ObjectRef) obj).element);
                return;
            // The exception's message may be null, and it is wrapped as is in a ClearFailure.
            case 1:
                ((ResultCallback) obj2).onError(new ClearFailure(((Exception) obj).getMessage()));
                return;
            case 2:
                ((ResultCallback) obj2).onError(obj);
                return;
            case 3:
                ((SelectorController) obj2).getCallback().onResult((CredentialResult) obj);
                return;
            case 4:
                ((SelectorController) obj2).getCallback().onError(((Ref.ObjectRef) obj).element);
                return;
            case 5:
                ((SelectorController) obj2).getCallback().onError((ProviderFailure) obj);
                return;
            case 6:
                ((ProviderController) obj2).getCallback().onResult((CredentialResult) obj);
                return;
            case 7:
                ((ProviderController) obj2).getCallback().onError(((Ref.ObjectRef) obj).element);
                return;
            case 8:
                ((ProviderController) obj2).getCallback().onError((ProviderFailure) obj);
                return;
            case 9:
                ((ProviderController) obj2).getCallback().onError((RequestFailure) obj);
                return;
            case 10:
                ViewGroup viewGroup = (ViewGroup) obj2;
                Intrinsics.checkNotNullParameter(viewGroup, "$container");
                // The argument is the view whose transition the container ends.
                viewGroup.endViewTransition((View) obj);
                return;
            case 11:
                SignInHubActivity signInHubActivity = (SignInHubActivity) obj2;
                ResultHandler resultHandler = (ResultHandler) obj;
                int i2 = HostActivity.state;
                signInHubActivity.lifecycleRegistry.addObserver(new ResultDispatch(resultHandler, signInHubActivity));
                return;
            case 12:
                AudioSwitchManager.g((AudioSwitchManager) obj2, (Class) obj);
                return;
            case 13:
                AnyThreadResult.b((AnyThreadResult) obj2, obj);
                return;
            case 14:
                AnyThreadSink.a((AnyThreadSink) obj2, obj);
                return;
            case 15:
                ((FontsContractCompat.FontRequestCallback) obj2).onTypefaceRetrieved((Typeface) obj);
                return;
            // Every kind above 15 lands here. The argument must be a File, and only its name is
            // passed on.
            default:
                ((ClipboardHandler) obj2).deleteOldCacheFiles(((File) obj).getName());
                return;
        }
    }
}
