package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.example.amaging_remote.MainActivity;
import com.google.android.gms.auth.api.identity.AuthorizationClient;
import com.google.android.gms.auth.api.identity.AuthorizationResult;
import com.google.android.gms.common.api.ApiException;

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Drives the sign-in channel through MainActivity's engine, with the authorization client's static
 * answer or failure set per test, and records every reply. It covers an immediate token, a
 * resolution completed through onActivityResult with request code 53294, an unreadable resolution
 * result, a client failure and a detached activity. Failures arrive as AuthorizeFailure objects in
 * success replies, while error replies record only their code.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInPluginTest {
    /**
     * Compared with replies through equals, not identity.
     */
    private static final PlatformAuthorizationResult GRANTED =
            new PlatformAuthorizationResult("token", "code", List.of("email"));

    private final List<Object> replies = new ArrayList<>();
    private MainActivity activity;
    private ActivityPluginBinding binding;

    @Before
    public void start() {
        // Each test gets a new activity and engine; binding is the engine's activity binding, used
        // below to deliver activity results.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        binding = activity.getFlutterEngine().getPlugins().getActivityPluginBinding();
    }

    @After
    public void resetClient() {
        // answer and failure are static, so they are cleared after every test and one test's setup
        // cannot reach the next.
        AuthorizationClient.answer = null;
        AuthorizationClient.failure = null;
    }

    /** The Dart side's authorize for scopes [email]; each reply is recorded. */
    private void authorize() {
        // Only scopes are set; the request's other three fields are null.
        PlatformAuthorizationRequest request = new PlatformAuthorizationRequest(List.of("email"), null, null, null);
        activity.getFlutterEngine().getDartExecutor().callFromDart(SignInApiRegistrar.CHANNEL,
                new MethodCall("authorize", request), new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        replies.add(result);
                    }

                    @Override
                    public void error(String code, String message, Object details) {
                        replies.add(code);
                    }

                    @Override
                    public void notImplemented() {
                        replies.add("notImplemented");
                    }
                });
    }

    private void needResolution() {
        // An answer with no token but with a PendingIntent, so the call waits for an activity
        // result instead of replying at once.
        AuthorizationClient.answer = new AuthorizationResult(null, null, null,
                PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
    }

    private static Intent granted() {
        // The extras a successful resolution result carries; the test expects the plugin to build
        // GRANTED from exactly these.
        return new Intent().putExtra("accessToken", "token").putExtra("serverAuthCode", "code")
                .putStringArrayListExtra("grantedScopes", new ArrayList<>(List.of("email")));
    }

    private AuthorizeFailure onlyFailure() {
        // Asserts exactly one reply and then casts it, so a reply of any other type fails with a
        // ClassCastException.
        assertEquals(1, replies.size());
        return (AuthorizeFailure) replies.get(0);
    }

    @Test
    public void tokenAnswersAtOnce() {
        AuthorizationClient.answer = new AuthorizationResult("token", "code", List.of("email"), null);
        authorize();
        assertEquals(List.of(GRANTED), replies);
    }

    @Test
    public void resolutionResultCompletesTheSameCall() {
        needResolution();
        authorize();
        // The resolution is started as an IntentSender request with request code 53294, and the
        // call has not replied yet.
        assertEquals(53294, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        assertTrue(replies.isEmpty());

        // A different request code is not taken: onActivityResult answers false and the call keeps
        // waiting.
        assertFalse(binding.onActivityResult(1234, Activity.RESULT_OK, granted()));
        assertTrue(replies.isEmpty());
        // The matching code is consumed (true) and completes the same pending call with the token.
        assertTrue(binding.onActivityResult(53294, Activity.RESULT_OK, granted()));
        assertEquals(List.of(GRANTED), replies);
    }

    @Test
    public void unreadableResolutionResultIsAnApiExceptionAndClearsTheCall() {
        needResolution();
        authorize();
        // A null intent holds nothing to read, so the pending call fails with API_EXCEPTION, and
        // onActivityResult still answers false.
        assertFalse(binding.onActivityResult(53294, Activity.RESULT_CANCELED, null));
        AuthorizeFailure failure = onlyFailure();
        assertEquals(AuthorizeFailureType.API_EXCEPTION, failure.type);
        assertEquals("The intent holds no authorization result", failure.message);

        // The failure already cleared the pending call, so a second result for the same code is
        // not consumed and adds no reply.
        assertFalse(binding.onActivityResult(53294, Activity.RESULT_OK, granted()));
        assertEquals(1, replies.size());
    }

    @Test
    public void failingClientGivesAuthorizeFailure() {
        // A failure set on the client makes authorize fail at once, with the exception's message
        // as the failure message.
        AuthorizationClient.failure = new ApiException("network down");
        authorize();
        AuthorizeFailure failure = onlyFailure();
        assertEquals(AuthorizeFailureType.AUTHORIZE_FAILURE, failure.type);
        assertEquals("network down", failure.message);
    }

    @Test
    public void detachedActivityGetsNoResult() {
        needResolution();
        authorize();
        // Detaching drops the pending call without replying; a later result for its code is not
        // consumed and nothing is recorded.
        activity.getFlutterEngine().getPlugins().detachFromActivity();
        assertFalse(binding.onActivityResult(53294, Activity.RESULT_OK, granted()));
        assertTrue(replies.isEmpty());

        // The answer still asks for a resolution, and with no activity attached to start it the
        // call fails with NO_ACTIVITY.
        authorize();
        assertEquals(AuthorizeFailureType.NO_ACTIVITY, onlyFailure().type);
    }
}
