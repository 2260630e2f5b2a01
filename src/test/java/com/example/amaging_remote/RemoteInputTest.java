/*
 * Robolectric tests of how MainActivity forwards mouse and keyboard input over a Flutter method
 * channel while Dart has made it active. setUp replaces the engine executor's Dart side with a
 * lambda that records every outgoing call. It also installs a CaptureView as the focused content,
 * so pointer capture can be observed, and gives the window focus. setActive calls the channel as
 * Dart would and idles the main looper before reading the reply. received drains the recorded
 * calls, so each assertion sees only what arrived since the last one. The tests send
 * single-pointer motion events and key events, all from device 7, and compare the recorded strings
 * and the number of events handed to the activity's filters.
 */
package com.example.amaging_remote;

import static android.view.InputDevice.SOURCE_GAMEPAD;
import static android.view.InputDevice.SOURCE_JOYSTICK;
import static android.view.InputDevice.SOURCE_KEYBOARD;
import static android.view.InputDevice.SOURCE_MOUSE;
import static android.view.InputDevice.SOURCE_MOUSE_RELATIVE;
import static android.view.InputDevice.SOURCE_TOUCHSCREEN;
import static android.view.KeyEvent.ACTION_DOWN;
import static android.view.KeyEvent.ACTION_UP;
import static android.view.MotionEvent.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RemoteInputTest {
    private static final String INPUT = "amaging_remote/remote_input";
    /**
     * The record of an absolute move, because motion() builds every event at x 12, y 34 on device
     * 7.
     */
    private static final String ABSOLUTE = "mouseMoveAbsolute {x=12.0, y=34.0, deviceId=7}";

    /** A focusable view that records pointer capture, which only the system grants on a device. */
    static final class CaptureView extends View {
        /**
         * Set and cleared only by the two overrides below; the tests read it to see whether the
         * activity asked for capture.
         */
        boolean captured;

        CaptureView(Context context) {
            super(context);
        }

        @Override public void requestPointerCapture() { captured = true; }

        @Override public void releasePointerCapture() { captured = false; }

        @Override public boolean hasPointerCapture() { return captured; }
    }

    /**
     * Every call sent toward Dart, in order; received() empties it.
     */
    private final List<String> sent = new ArrayList<>();
    /**
     * Events the activity hands to keyFilter or motionFilter; the tests only count them.
     */
    private final List<InputEvent> filtered = new ArrayList<>();
    private MainActivity activity;
    private CaptureView view;

    @Before
    public void setUp() {
        // setup() takes the activity through creation to resumed and visible, so its engine and
        // channels exist before the Dart side is swapped.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Calls on the input channel are recorded as method plus arguments. A call on any other
        // channel is recorded by its name alone, so stray traffic still breaks the equality
        // checks.
        activity.getFlutterEngine().getDartExecutor().dartSide =
                (channel, call, callback) -> sent.add(channel.equals(INPUT) ? call.method + " " + call.arguments : channel);
        view = new CaptureView(activity);
        activity.setContentView(view);
        // Robolectric answers getCurrentFocus from its shadow, and the window gets focus on request.
        shadowOf(activity).setCurrentFocus(view);
        controller.windowFocusChanged(true);
    }

    /**
     * The answer starts as "unanswered", so a call that never replied differs from a success with
     * null; an error stores its code. Idling the main looper runs anything the activity posted
     * before the reply is read.
     */
    private Object setActive(Object active) {
        Object[] answer = {"unanswered"};
        activity.getFlutterEngine().getDartExecutor().callFromDart(INPUT, new MethodCall("setActive", active),
                new MethodChannel.Result() {
                    public void success(Object result) { answer[0] = result; }
                    public void error(String code, String message, Object details) { answer[0] = code; }
                    public void notImplemented() { answer[0] = "notImplemented"; }
                });
        ShadowLooper.idleMainLooper();
        return answer[0];
    }

    /**
     * Returns a copy before clearing, so the list the caller gets is not emptied under it.
     */
    private List<String> received() {
        List<String> calls = new ArrayList<>(sent);
        sent.clear();
        return calls;
    }

    /**
     * One pointer at x 12, y 34 with the given source and tool type, device id 7 and no buttons
     * held. The extra axis is set after x and y, so passing AXIS_X with 12 leaves the position
     * unchanged.
     */
    private static MotionEvent motion(int action, int source, int tool, int axis, float value) {
        PointerProperties properties = new PointerProperties();
        properties.toolType = tool;
        PointerCoords coords = new PointerCoords();
        coords.x = 12f;
        coords.y = 34f;
        coords.setAxisValue(axis, value);
        return MotionEvent.obtain(0, 0, action, 1, new PointerProperties[]{properties},
                new PointerCoords[]{coords}, 0, 0, 1f, 1f, 7, 0, source, 0);
    }

    /**
     * Sets the button that changed, which button press and release events carry; the event itself
     * is a mouse event at the usual position.
     */
    private static MotionEvent button(int action, int button) {
        MotionEvent event = motion(action, SOURCE_MOUSE, TOOL_TYPE_MOUSE, AXIS_X, 12f);
        event.setActionButton(button);
        return event;
    }

    /**
     * Repeat count 0, no meta state, device 7 and the given scan code.
     */
    private static KeyEvent key(int action, int code, int scan, int source) {
        return new KeyEvent(0, 0, action, code, 0, 0, 7, scan, 0, source);
    }

    /** The events of the job: hover, secondary click, one notch up, the A key and the back key. */
    private void sendEvents() {
        activity.dispatchGenericMotionEvent(motion(ACTION_HOVER_MOVE, SOURCE_MOUSE, TOOL_TYPE_MOUSE, AXIS_X, 12f));
        activity.dispatchGenericMotionEvent(button(ACTION_BUTTON_PRESS, BUTTON_SECONDARY));
        activity.dispatchGenericMotionEvent(button(ACTION_BUTTON_RELEASE, BUTTON_SECONDARY));
        activity.dispatchGenericMotionEvent(motion(ACTION_SCROLL, SOURCE_MOUSE, TOOL_TYPE_MOUSE, AXIS_VSCROLL, 1f));
        // Down then up, so each key gives a pressed and a released record.
        for (int action : new int[]{ACTION_DOWN, ACTION_UP}) {
            activity.dispatchKeyEvent(key(action, KeyEvent.KEYCODE_A, 30, SOURCE_KEYBOARD));
        }
        for (int action : new int[]{ACTION_DOWN, ACTION_UP}) {
            activity.dispatchKeyEvent(key(action, KeyEvent.KEYCODE_BACK, 158, SOURCE_KEYBOARD));
        }
    }

    @Test
    public void setActiveForwardsInputAndHoldsPointerCaptureUntilCleared() {
        // A success with null, and capture was requested on the focused view.
        assertNull(setActive(true));
        assertTrue(view.captured);
        sendEvents();
        // Key code 29 is the code of KEYCODE_A, and the scan code 30 passes through unchanged.
        String key = "keyEvent {androidKeyCode=29, androidScanCode=30, pressed=%s, repeatCount=0, deviceId=7}";
        String button = "mouseButton {button=1, pressed=%s, deviceId=7}";
        // One scroll notch up (vertical 1) comes out as deltaY -100. The back key comes out as the
        // same mouse button 1 pair as the secondary click. All records keep the order in which the
        // events were sent.
        assertEquals(List.of(ABSOLUTE, String.format(button, true), String.format(button, false),
                "mouseScroll {deltaX=0.0, deltaY=-100.0, deviceId=7}", String.format(key, true),
                String.format(key, false), String.format(button, true), String.format(button, false)), received());
        // The focused view got the captured-pointer listener: captured moves and scrolls go out too.
        assertTrue(view.dispatchCapturedPointerEvent(
                motion(ACTION_MOVE, SOURCE_MOUSE_RELATIVE, TOOL_TYPE_MOUSE, AXIS_RELATIVE_X, 5f)));
        assertTrue(view.dispatchCapturedPointerEvent(
                motion(ACTION_SCROLL, SOURCE_MOUSE_RELATIVE, TOOL_TYPE_MOUSE, AXIS_HSCROLL, 1f)));
        // Relative x 5 gives deltaX 5 and deltaY 0. Horizontal scroll 1 gives deltaX 100, while
        // the zero vertical value is negated into -0.0: vertical values are flipped, and both axes
        // are scaled by 100.
        assertEquals(List.of("mouseMoveRelative {deltaX=5.0, deltaY=0.0, deviceId=7}",
                "mouseScroll {deltaX=100.0, deltaY=-0.0, deviceId=7}"), received());

        // Deactivation releases capture, and the same events then produce no call at all.
        assertNull(setActive(false));
        assertFalse(view.captured);
        sendEvents();
        assertEquals(List.of(), received());
    }

    @Test
    public void onlyListedKeysFromKeyboardsAreForwardedAndTheLanguageKeyIsOneTap() {
        setActive(true);
        // From here on, keys the activity does not forward go into the filtered list.
        activity.keyFilter = filtered::add;
        // Each of these codes from a keyboard must give exactly one call.
        int[] forwarded = {7, 16, 29, 54, 131, 142, 143, 144, 161, 19, 66};
        for (int code : forwarded) {
            activity.dispatchKeyEvent(key(ACTION_DOWN, code, 0, SOURCE_KEYBOARD));
        }
        // These five are reported as handled, yet none of them is sent.
        for (int code : new int[]{17, 28, 130, 162, 24}) {
            assertTrue(activity.dispatchKeyEvent(key(ACTION_DOWN, code, 0, SOURCE_KEYBOARD)));
        }
        // The A key is forwarded from a keyboard, but from a gamepad or a joystick it is not sent.
        activity.dispatchKeyEvent(key(ACTION_DOWN, KeyEvent.KEYCODE_A, 30, SOURCE_GAMEPAD));
        activity.dispatchKeyEvent(key(ACTION_DOWN, KeyEvent.KEYCODE_A, 30, SOURCE_JOYSTICK));
        // Eleven listed codes give eleven calls. The five unlisted codes plus the gamepad A and
        // the joystick A make the seven filtered events.
        assertEquals(forwarded.length, received().size());
        assertEquals(7, filtered.size());
        // By key code or by scan code, from any source: nothing on the press, one tap on release.
        activity.dispatchKeyEvent(key(ACTION_DOWN, KeyEvent.KEYCODE_LANGUAGE_SWITCH, 0, SOURCE_KEYBOARD));
        activity.dispatchKeyEvent(key(ACTION_UP, KeyEvent.KEYCODE_LANGUAGE_SWITCH, 0, SOURCE_KEYBOARD));
        // A gamepad key with no key code but with scan code 122 still counts as the language key;
        // its tap reports code 204 with that scan code.
        activity.dispatchKeyEvent(key(ACTION_UP, KeyEvent.KEYCODE_UNKNOWN, 122, SOURCE_GAMEPAD));
        assertEquals(List.of("keyTap {androidKeyCode=204, androidScanCode=0, deviceId=7}",
                "keyTap {androidKeyCode=204, androidScanCode=122, deviceId=7}"), received());
        // The language key's presses and releases never reach the filter.
        assertEquals(7, filtered.size());
    }

    @Test
    public void movesComeFromMiceOnlyAndRelativeAxesComeFirst() {
        setActive(true);
        activity.motionFilter = filtered::add;
        // Of these three moves, only this first one has neither a mouse source nor a mouse tool
        // type. The expectations give two absolute moves and one filtered event for the three.
        activity.dispatchGenericMotionEvent(motion(ACTION_MOVE, SOURCE_TOUCHSCREEN, TOOL_TYPE_FINGER, AXIS_X, 12f));
        activity.dispatchGenericMotionEvent(motion(ACTION_MOVE, SOURCE_TOUCHSCREEN, TOOL_TYPE_MOUSE, AXIS_X, 12f));
        activity.dispatchGenericMotionEvent(motion(ACTION_MOVE, SOURCE_MOUSE, TOOL_TYPE_FINGER, AXIS_X, 12f));
        // The relative axis wins over the absolute position of 12, 34: deltaX stays 0 and deltaY
        // is 2.
        activity.dispatchGenericMotionEvent(motion(ACTION_HOVER_MOVE, SOURCE_MOUSE, TOOL_TYPE_MOUSE, AXIS_RELATIVE_Y, 2f));
        // A captured relative mouse without relative axes reports its delta in x and y.
        view.dispatchCapturedPointerEvent(motion(ACTION_MOVE, SOURCE_MOUSE_RELATIVE, TOOL_TYPE_MOUSE, AXIS_X, 12f));
        assertEquals(List.of(ABSOLUTE, ABSOLUTE, "mouseMoveRelative {deltaX=0.0, deltaY=2.0, deviceId=7}",
                "mouseMoveRelative {deltaX=12.0, deltaY=34.0, deviceId=7}"), received());
        assertEquals(1, filtered.size());
    }

    @Test
    public void buttonsMapToOneToFourAndThePrimaryButtonIsNotForwarded() {
        setActive(true);
        activity.motionFilter = filtered::add;
        // These are expected to map to 1 to 4 in this order; the primary button comes last and
        // must give nothing.
        int[] buttons = {BUTTON_SECONDARY, BUTTON_TERTIARY, BUTTON_BACK, BUTTON_FORWARD, BUTTON_PRIMARY};
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < buttons.length; i++) {
            activity.dispatchGenericMotionEvent(button(ACTION_BUTTON_PRESS, buttons[i]));
            // Releases come through the captured pointer, which maps them the same way.
            boolean consumed = view.dispatchCapturedPointerEvent(button(ACTION_BUTTON_RELEASE, buttons[i]));
            // Buttons at indexes 0 to 3 map to i + 1, so secondary is 1 and forward is 4.
            if (i < 4) {
                assertTrue(consumed);
                expected.add("mouseButton {button=" + (i + 1) + ", pressed=true, deviceId=7}");
                expected.add("mouseButton {button=" + (i + 1) + ", pressed=false, deviceId=7}");
            } else {
                // The primary button's release is not consumed and gives no record.
                assertFalse(consumed);
            }
        }
        assertEquals(expected, received());
        assertEquals(1, filtered.size());
    }
}
