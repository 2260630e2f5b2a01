package app.bridge;

import android.app.Activity;

import java.util.HashSet;

import k.v0;

/**
 * Registers the sign-in API with the engine and links its result handler to the current activity.
 */
public class SignInPlugin implements s1.b_2, t1.a_2 {
  public t1.b_2 activityBinding;
  public SignInActivityResultHandler handler;

  public w1.f_2 messenger;

  @Override
  public final void onAttachedToActivity(t1.b_2 binding) {
    // The listener set is a HashSet, so adding the same handler again has no effect.
    activityBinding = binding;
    v0 pluginBinding = (v0) binding;
    ((HashSet) pluginBinding.d).add(this.handler);
    this.handler.activity = (Activity) pluginBinding.a;
  }

  @Override
  public final void onAttachedToEngine(s1.a_2 flutterBinding) {
    SignInActivityResultHandler handler = new SignInActivityResultHandler(
        flutterBinding.a,
        new C.c_2(),
        new C.c_2(),
        new C.c_2());

    this.messenger = flutterBinding.b;
    this.handler = handler;
    SignInApiRegistrar.setUp(flutterBinding.b, handler);
  }

  /**
   * The listener is removed and the activity reference dropped, so no result reaches a detached
   * activity.
   */
  @Override
  public final void onDetachedFromActivity() {
    ((HashSet) ((v0) activityBinding).d).remove(handler);
    handler.activity = null;
    activityBinding = null;
  }

  /**
   * A configuration change detaches exactly as a full detach does. Reattach restores both.
   */
  @Override
  public final void onDetachedFromActivityForConfigChanges() {
    ((HashSet) ((v0) activityBinding).d).remove(handler);
    handler.activity = null;
    activityBinding = null;
  }

  @Override
  public final void onDetachedFromEngine(s1.a_2 binding) {
    handler = null;

    if (this.messenger != null) {
      // Registering null unhooks the API from the messenger. Skipped when no messenger was ever
      // attached.
      SignInApiRegistrar.setUp(messenger, null);
      messenger = null;
    }
  }

  @Override
  public final void onReattachedToActivityForConfigChanges(t1.b_2 binding) {
    activityBinding = binding;
    v0 pluginBinding = (v0) binding;
    ((HashSet) pluginBinding.d).add(this.handler);
    this.handler.activity = (Activity) pluginBinding.a;
  }
}
