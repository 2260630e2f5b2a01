package app.pelritec.video;

import io.flutter.plugin.common.MethodChannel;
import kotlin.Pair;
import kotlin.collections.MapsKt;

import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.example.amaging_remote.MainActivity;

/**
 * Forwards mouse events from a captured pointer to the channel, but only while remoteActive is
 * set; otherwise it returns false so the view handles the event.
 */
public final class CapturedPointerListener implements View.OnCapturedPointerListener {
    public final MainActivity activity;

    public CapturedPointerListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onCapturedPointer(View view, MotionEvent event) {
        MainActivity activity = this.activity;
        if (activity.remoteActive) {
            // 2 and 7 are MotionEvent.ACTION_MOVE and ACTION_HOVER_MOVE, and axes 27 and 28 are
            // AXIS_RELATIVE_X and AXIS_RELATIVE_Y.
            if (event.getActionMasked() == 2 || event.getActionMasked() == 7) {
                float deltaX = event.getAxisValue(27);
                float deltaY = event.getAxisValue(28);
                // When both relative axes read zero on a relative-mouse source, getX and getY are
                // used as the delta instead.
                if (deltaX == 0.0f && deltaY == 0.0f && event.isFromSource(InputDevice.SOURCE_MOUSE_RELATIVE)) {
                    deltaX = event.getX();
                    deltaY = event.getY();
                }
                // A zero delta is still consumed (returns true) but nothing is sent or counted.
                if (deltaX != 0.0f || deltaY != 0.0f) {
                    MethodChannel channel = activity.channel;
                    if (channel != null) {
                        channel.invokeMethod("mouseMoveRelative", MapsKt.mapOf(new Pair("deltaX", Double.valueOf(deltaX)), new Pair("deltaY", Double.valueOf(deltaY)), new Pair("deviceId", Integer.valueOf(event.getDeviceId()))), null);
                    }
                    int count = activity.motionEventCount + 1;
                    activity.motionEventCount = count;
                    // Logs the first six moves and then every 500th, so a steady stream of moves
                    // does not flood the log.
                    if (count <= 6 || count % 500 == 0) {
                        Log.i("AmagingRemoteInput", "Forwarding captured relative mouse dx=" + deltaX + " dy=" + deltaY);
                    }
                }
                return true;
            }
            if (event.getActionMasked() == 11 || event.getActionMasked() == 12) {
                int actionButton = event.getActionButton();
                // Maps secondary, tertiary, back and forward (2, 4, 8, 16) to 1 to 4. Any other
                // button, including primary, gets null and falls through to return false.
                Integer num = actionButton != 2 ? actionButton != 4 ? actionButton != 8 ? actionButton != 16 ? null : Integer.valueOf(4) : Integer.valueOf(3) : Integer.valueOf(2) : Integer.valueOf(1);
                if (num != null) {
                    activity.sendMouseButton(num, event.getActionMasked() == 11, event.getDeviceId(), "captured");
                    return true;
                }
            }
            if (event.getActionMasked() != 8) {
                return false;
            }
            float hScroll = event.getAxisValue(10);
            float vScroll = event.getAxisValue(9);
            if (hScroll == 0.0f && vScroll == 0.0f) {
                return false;
            }
            // Scales by 100 and flips the vertical sign. A vScroll of 1.0 sends deltaY -100.0.
            double scrollDx = hScroll * 100.0;
            double scrollDy = -vScroll * 100.0;
            MethodChannel channel = activity.channel;
            if (channel != null) {
                channel.invokeMethod("mouseScroll", MapsKt.mapOf(new Pair("deltaX", Double.valueOf(scrollDx)), new Pair("deltaY", Double.valueOf(scrollDy)), new Pair("deviceId", Integer.valueOf(event.getDeviceId()))), null);
            }
            int scrollCount = activity.scrollEventCount + 1;
            activity.scrollEventCount = scrollCount;
            // Logs the first six scrolls and then every 100th.
            if (scrollCount > 6 && scrollCount % 100 != 0) {
                return true;
            }
            Log.i("AmagingRemoteInput", "Forwarding captured mouse scroll dx=" + scrollDx + " dy=" + scrollDy);
            return true;
        }
        return false;
    }

}
