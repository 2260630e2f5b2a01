/*
 * Handles events from a captured pointer only while activity.remoteActive is set. Movement goes
 * out as mouseMoveRelative on activity.channel, four extra buttons go through
 * activity.sendMouseButton, and wheel input goes out as mouseScroll, each carrying the device id.
 * Returning true consumes the event, and anything not forwarded returns false. The activity's
 * motionEventCount and scrollEventCount fields are bumped here and only thin out log output.
 */
package app.pelritec.video;

import io.flutter.plugin.common.MethodChannel;
import kotlin.Pair;
import kotlin.collections.MapsKt;

import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.example.amaging_remote.MainActivity;

public final class CapturedPointerListener implements View.OnCapturedPointerListener {
    public final MainActivity activity;

    public CapturedPointerListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onCapturedPointer(View view, MotionEvent event) {
        // Without an active remote session nothing is consumed, and the method falls to the final
        // return false.
        if (activity.remoteActive) {
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE || event.getActionMasked() == MotionEvent.ACTION_HOVER_MOVE) {
                float deltaX = event.getAxisValue(MotionEvent.AXIS_RELATIVE_X);
                float deltaY = event.getAxisValue(MotionEvent.AXIS_RELATIVE_Y);
                // When both relative axes read zero but the source is SOURCE_MOUSE_RELATIVE, the
                // plain x and y values are used as the deltas instead.
                if (deltaX == 0.0f && deltaY == 0.0f && event.isFromSource(InputDevice.SOURCE_MOUSE_RELATIVE)) {
                    deltaX = event.getX();
                    deltaY = event.getY();
                }
                // A move whose deltas are both zero sends nothing but is still consumed by the
                // return true below.
                if (deltaX != 0.0f || deltaY != 0.0f) {
                    MethodChannel channel = activity.channel;
                    if (channel != null) {
                        channel.invokeMethod("mouseMoveRelative", MapsKt.mapOf(new Pair("deltaX", (double) deltaX), new Pair("deltaY", (double) deltaY), new Pair("deviceId", event.getDeviceId())), null);
                    }
                    int count = activity.motionEventCount + 1;
                    activity.motionEventCount = count;
                    // Logs the first six moves and then every 500th, for example counts 1 to 6,
                    // 500 and 1000.
                    if (count <= 6 || count % 500 == 0) {
                        Log.i("AmagingRemoteInput", "Forwarding captured relative mouse dx=" + deltaX + " dy=" + deltaY);
                    }
                }
                return true;
            }
            if (event.getActionMasked() == MotionEvent.ACTION_BUTTON_PRESS || event.getActionMasked() == MotionEvent.ACTION_BUTTON_RELEASE) {
                int actionButton = event.getActionButton();
                // Maps secondary, tertiary, back and forward to 1 to 4. Any other button, including
                // primary, gets null and falls through to return false.
                Integer num = actionButton != MotionEvent.BUTTON_SECONDARY ? actionButton != MotionEvent.BUTTON_TERTIARY
                        ? actionButton != MotionEvent.BUTTON_BACK ? actionButton != MotionEvent.BUTTON_FORWARD ? null
                        : Integer.valueOf(4) : Integer.valueOf(3) : Integer.valueOf(2) : Integer.valueOf(1);
                if (num != null) {
                    activity.sendMouseButton(num, event.getActionMasked() == MotionEvent.ACTION_BUTTON_PRESS, event.getDeviceId(), "captured");
                    return true;
                }
            }
            // Primary-button presses and any other action that is not a scroll end here
            // unconsumed.
            if (event.getActionMasked() != MotionEvent.ACTION_SCROLL) {
                return false;
            }
            float hScroll = event.getAxisValue(MotionEvent.AXIS_HSCROLL);
            float vScroll = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
            // A scroll with no wheel movement on either axis is left unconsumed.
            if (hScroll == 0.0f && vScroll == 0.0f) {
                return false;
            }
            // Wheel steps are scaled by 100 and the vertical sign is flipped, so AXIS_VSCROLL 1.0
            // becomes deltaY -100.0 and AXIS_HSCROLL -0.5 becomes deltaX -50.0.
            double scrollDx = hScroll * 100.0;
            double scrollDy = -vScroll * 100.0;
            MethodChannel channel = activity.channel;
            if (channel != null) {
                channel.invokeMethod("mouseScroll", MapsKt.mapOf(new Pair("deltaX", scrollDx), new Pair("deltaY", scrollDy), new Pair("deviceId", event.getDeviceId())), null);
            }
            int scrollCount = activity.scrollEventCount + 1;
            activity.scrollEventCount = scrollCount;
            // Only the first six scrolls and every 100th are logged, and every forwarded scroll
            // returns true either way.
            if (scrollCount > 6 && scrollCount % 100 != 0) {
                return true;
            }
            Log.i("AmagingRemoteInput", "Forwarding captured mouse scroll dx=" + scrollDx + " dy=" + scrollDy);
            return true;
        }
        return false;
    }

}
