/*
 * Calls the media-mode and keep-screen-on channels of a started MainActivity as Dart would, then
 * checks what the activity changed. forceMediaMode must switch the audio mode to normal, report
 * the modes before and after plus the speaker state, and route the volume keys to the music
 * stream. On the screen channel, setEnabled sets FLAG_KEEP_SCREEN_ON only for Boolean true.
 */
package app.pelritec.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.media.AudioManager;
import android.view.WindowManager;

import com.example.amaging_remote.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MethodCallRouterTest {
    private static final String MEDIA = "amaging_remote/media_mode";
    private static final String SCREEN = "amaging_remote/keep_screen_on";

    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    /**
     * The answer is read as soon as callFromDart returns, so these handlers must reply
     * synchronously. An error is stored as its code, and a call with no reply leaves "unanswered".
     */
    private Object call(String channel, String method, Object arguments) {
        Object[] answer = {"unanswered"};
        activity.getFlutterEngine().getDartExecutor().callFromDart(channel, new MethodCall(method, arguments),
                new MethodChannel.Result() {
                    public void success(Object result) { answer[0] = result; }
                    public void error(String code, String message, Object details) { answer[0] = code; }
                    public void notImplemented() { answer[0] = "notImplemented"; }
                });
        return answer[0];
    }

    @Test
    public void forceMediaModeSetsNormalModeAndMusicVolumeKeys() {
        AudioManager audioManager = activity.getSystemService(AudioManager.class);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        assertEquals(Map.of("modeBefore", AudioManager.MODE_IN_COMMUNICATION, "modeAfter", AudioManager.MODE_NORMAL,
                "speakerOn", false), call(MEDIA, "forceMediaMode", null));
        assertEquals(AudioManager.MODE_NORMAL, audioManager.getMode());
        assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
        // setEnabled is handled on the screen channel only, so the media channel answers
        // notImplemented.
        assertEquals("notImplemented", call(MEDIA, "setEnabled", true));
    }

    @Test
    public void setEnabledKeepsTheScreenOnForTrueOnly() {
        int flag = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertNull(call(SCREEN, "setEnabled", true));
        assertEquals(flag, activity.getWindow().getAttributes().flags & flag);
        // A non-Boolean value counts as not true and clears the flag set by the previous call.
        assertNull(call(SCREEN, "setEnabled", "yes"));
        assertEquals(0, activity.getWindow().getAttributes().flags & flag);
    }
}
