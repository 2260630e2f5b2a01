/*
 * Binds a SignInApi to a method channel, or unbinds it when given null. Only the "authorize"
 * method is routed; every other method answers notImplemented.
 */
package app.bridge;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

/**
 * Registers a SignInApi on the messenger. The Dart side calls "authorize" on CHANNEL with a
 * PlatformAuthorizationRequest as the arguments and gets the AuthorizeResult as the reply.
 */
public final class SignInApiRegistrar {
    public static final String CHANNEL = "amaging_remote/sign_in";

    private SignInApiRegistrar() {
    }

    /** A null api unhooks the channel. */
    public static void setUp(BinaryMessenger messenger, SignInApi api) {
        // Setting a handler on a channel name replaces the one set before for that name, so
        // calling setUp again rebinds the channel.
        MethodChannel channel = new MethodChannel(messenger, CHANNEL);
        if (api == null) {
            channel.setMethodCallHandler(null);
            return;
        }
        channel.setMethodCallHandler((call, result) -> {
            if ("authorize".equals(call.method)) {
                // The arguments are cast directly, so they must already be a
                // PlatformAuthorizationRequest. result::success sends whatever AuthorizeResult
                // arrives, failures included, as a success reply and never through error.
                api.authorize((PlatformAuthorizationRequest) call.arguments, result::success);
            } else {
                result.notImplemented();
            }
        });
    }
}
