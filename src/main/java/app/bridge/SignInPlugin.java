/*
 * Connects the sign-in handler to the Flutter engine and to the host activity. onAttachedToEngine
 * creates the handler and registers it on the binary messenger, and it runs before the activity
 * callbacks that use this.handler. Attaching to an activity adds the handler as an activity-result
 * listener and gives it the activity, and each detach undoes both. Detaching from the engine drops
 * the handler and sets the registrar up with null on the saved messenger.
 */
package app.bridge;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;

import com.google.android.gms.auth.api.identity.Identity;

public class SignInPlugin implements FlutterPlugin, ActivityAware {
  public ActivityPluginBinding activityBinding;
  public SignInActivityResultHandler handler;

  public BinaryMessenger messenger;

  @Override
  public final void onAttachedToActivity(ActivityPluginBinding binding) {
    activityBinding = binding;
    // Registered so that resolution results for the authorization request code reach the handler.
    binding.addActivityResultListener(this.handler);
    this.handler.activity = binding.getActivity();
  }

  @Override
  public final void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterBinding) {
    SignInActivityResultHandler handler = new SignInActivityResultHandler(
        flutterBinding.getApplicationContext(),
        new Identity(),
        new Identity(),
        new Identity());

    this.messenger = flutterBinding.getBinaryMessenger();
    this.handler = handler;
    SignInApiRegistrar.setUp(flutterBinding.getBinaryMessenger(), handler);
  }

  @Override
  public final void onDetachedFromActivity() {
    // Also clears the handler's activity, so authorize reports NO_ACTIVITY until an activity
    // attaches again.
    activityBinding.removeActivityResultListener(handler);
    handler.activity = null;
    activityBinding = null;
  }

  @Override
  public final void onDetachedFromActivityForConfigChanges() {
    // A configuration change detaches the same way, and onReattachedToActivityForConfigChanges
    // restores both the listener and the activity.
    activityBinding.removeActivityResultListener(handler);
    handler.activity = null;
    activityBinding = null;
  }

  @Override
  public final void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
    handler = null;

    // The messenger check makes a second engine detach skip the registrar call.
    if (this.messenger != null) {
      SignInApiRegistrar.setUp(messenger, null);
      messenger = null;
    }
  }

  @Override
  public final void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
    activityBinding = binding;
    binding.addActivityResultListener(this.handler);
    this.handler.activity = binding.getActivity();
  }
}
