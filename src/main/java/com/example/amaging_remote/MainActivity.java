/*
 * A Flutter activity that builds the video decoder, Opus audio playback, clipboard handler and
 * method channels when the engine is configured, and closes them on engine cleanup. While
 * remoteActive is set, it turns mouse moves, mouse buttons, scrolling, the back key and keyboard
 * keys into messages on the remote-input channel. Any event it does not forward goes to the
 * optional key or motion filter and then to the default dispatch. On stop it marks audio playback
 * as backgrounded and empties its packet queue, and on start it lifts the queue's suspension
 * again.
 */
package com.example.amaging_remote;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.MethodChannel;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import app.dispatch.TaskRunnable;

import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import input.EventFilter;
import input.InputHost;

import app.pelritec.video.BoundedFrameQueue;
import app.pelritec.video.ClipboardHandler;
import app.pelritec.video.PelriTecDecoder;
import app.pelritec.video.OpusPlayback;
import app.pelritec.video.PlaybackTask;
import app.pelritec.video.MethodCallRouter;

import app.bridge.SignInPlugin;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;

// Forwards mouse and keyboard input to the remote side while remote input is active.
public final class MainActivity extends FlutterActivity implements InputHost {

    public static final int DEFAULT_VALUE = 0;
    public static final String MEDIA_MODE_CHANNEL = "amaging_remote/media_mode";
    public static final String KEEP_SCREEN_ON_CHANNEL = "amaging_remote/keep_screen_on";
    public static final String REMOTE_INPUT_CHANNEL = "amaging_remote/remote_input";
    public PelriTecDecoder videoDecoder;
    /**
     * Null before configureFlutterEngine and after cleanUpFlutterEngine. While it is null,
     * forwarded events are still consumed and counted, but no message is sent.
     */
    public MethodChannel channel;
    /**
     * These counters only throttle logging. Relative and absolute moves share motionEventCount.
     */
    public int motionEventCount = 0;
    public int scrollEventCount = 0;
    public int buttonEventCount = 0;
    public int languageKeyCount = 0;
    public ClipboardHandler clipboardHandler;

    /**
     * Gates all forwarding and pointer-capture requests on focus. When it is false, every event
     * goes to the filters and the default dispatch.
     */
    public boolean remoteActive;
    public OpusPlayback audioPlayback;

    /**
     * Optional. When it is null, or its filter returns false, the event goes to the superclass
     * dispatch; true consumes the event.
     */
    public EventFilter  keyFilter;

    public EventFilter  motionFilter;

    public View view;

    @Override
    public final boolean dispatchGenericMotionEvent(MotionEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        // Holds the remote button number for ACTION_BUTTON_PRESS or ACTION_BUTTON_RELEASE, or null
        // if the button is not mapped.
        Integer num;
        // Applies to hover move or move. A zero relative delta falls through, so the same event can
        // still be sent as an absolute position.
        if (this.remoteActive && Build.VERSION.SDK_INT >= 26 && (event.getActionMasked() == MotionEvent.ACTION_HOVER_MOVE
                || event.getActionMasked() == MotionEvent.ACTION_MOVE)) {
            // The relative deltas are cast to double for the message. For example dx 2.5 and dy 0
            // send deltaX 2.5 and deltaY 0.0.
            float relativeX = event.getAxisValue(MotionEvent.AXIS_RELATIVE_X);
            float relativeY = event.getAxisValue(MotionEvent.AXIS_RELATIVE_Y);
            if (relativeX != 0.0f || relativeY != 0.0f) {
                MethodChannel channel = this.channel;
                if (channel != null) {
                    channel.invokeMethod("mouseMoveRelative", MapsKt.mapOf(
                            new Pair[]{new Pair("deltaX", (double) relativeX), new
                                    Pair("deltaY", (double) relativeY), new Pair
                                    ("deviceId", event.getDeviceId())}), null);
                }
                this.motionEventCount++;
                // Logs events 1, 2 and 3, and then only every 500th event (500, 1000 and so on).
                if (this.motionEventCount <= 3 || this.motionEventCount % 500 == 0) {
                    Log.i("AmagingRemoteInput",
                            "Forwarding Android relative mouse dx=" + relativeX + " dy=" + relativeY);
                }
                return true;
            }
        }
        // Inverted test. The block below handles every event except a remote-active hover move, or
        // a move that comes from a mouse source or a mouse tool; those skip ahead to the absolute
        // send. A finger ACTION_MOVE from a touchscreen is therefore never sent as a mouse move.
        if (!this.remoteActive || (event.getActionMasked() != MotionEvent.ACTION_HOVER_MOVE
                && (event.getActionMasked() != MotionEvent.ACTION_MOVE || (!event.isFromSource(InputDevice.SOURCE_MOUSE)
                && event.getToolType(0) != MotionEvent.TOOL_TYPE_MOUSE)))) {
            // Secondary maps to 1, tertiary to 2, back to 3 and forward to 4. The primary button
            // and any other button leave num null, so their events fall through to the scroll
            // check and the motion filter.
            if (this.remoteActive && (event.getActionMasked() == MotionEvent.ACTION_BUTTON_PRESS
                    || event.getActionMasked() == MotionEvent.ACTION_BUTTON_RELEASE)) {
                int actionButton = event.getActionButton();
                if (actionButton != MotionEvent.BUTTON_SECONDARY) {
                    if (actionButton != MotionEvent.BUTTON_TERTIARY) {
                        if (actionButton != MotionEvent.BUTTON_BACK) {
                            num = actionButton != MotionEvent.BUTTON_FORWARD ? null : 4;
                        } else {
                            num = 3;
                        }
                    } else {
                        num = 2;
                    }
                } else {
                    num = 1;
                }
                if (num != null) {
                    // A press sends pressed=true and a release sends pressed=false.
                    sendMouseButton(num, event.getActionMasked() == MotionEvent.ACTION_BUTTON_PRESS, event.getDeviceId(), "motion");
                    return true;
                }
            }
            if (this.remoteActive && event.getActionMasked() == MotionEvent.ACTION_SCROLL) {
                float horizontalScroll = event.getAxisValue(MotionEvent.AXIS_HSCROLL);
                float verticalScroll = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                if (horizontalScroll != 0.0f || verticalScroll != 0.0f) {
                    // Scroll axes are scaled by 100, and the vertical axis is negated. A vertical
                    // scroll value of 1.0 therefore sends deltaY -100.0, and a horizontal value of
                    // 1.0 sends deltaX 100.0. An event with both axes at zero is not forwarded.
                    double deltaX = horizontalScroll * 100.0d;
                    double deltaY = (-verticalScroll) * 100.0d;
                    MethodChannel channel = this.channel;
                    if (channel != null) {
                        channel.invokeMethod("mouseScroll", MapsKt.mapOf(
                                new Pair[]{new Pair("deltaX", deltaX), new
                                        Pair("deltaY", deltaY), new Pair
                                        ("deviceId", event.getDeviceId())}), null);
                    }
                    this.scrollEventCount++;
                    // Logs the first 3 scroll events and then every 100th.
                    if (this.scrollEventCount <= 3 || this.scrollEventCount % 100 == 0) {
                        Log.i("AmagingRemoteInput",
                                "Forwarding Android mouse scroll dx=" + deltaX + " dy=" + deltaY);
                    }
                    return true;
                }
            }
            // Reached by any event that was not forwarded, including every event while remote
            // input is off.
            EventFilter eventFilter = this.motionFilter;
            if (eventFilter == null || !eventFilter.filter(event)) {
                return super.dispatchGenericMotionEvent(event);
            }
            return true;
        }
        MethodChannel channel = this.channel;
        if (channel != null) {
            // Sends the first pointer's x and y as the activity received them. Unlike the relative
            // path, this sends even when the position has not changed.
            channel.invokeMethod("mouseMoveAbsolute", MapsKt.mapOf(
                    new Pair[]{new Pair("x", (double) event.getX()), new Pair
                            ("y", (double) event.getY()), new Pair("deviceId",
                            event.getDeviceId())}), null);
        }
        this.motionEventCount++;
        if (this.motionEventCount <= 3 || this.motionEventCount % 500 == 0) {
            Log.i("AmagingRemoteInput",
                    "Forwarding Android absolute mouse x=" + event.getX() + " y=" + event.getY());
        }
        return true;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        // The back key becomes mouse button 1, the number also used for the secondary button. Only
        // down and up actions are sent.
        if (this.remoteActive && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && (event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_UP)) {
            sendMouseButton(1, event.getAction() == KeyEvent.ACTION_DOWN, event.getDeviceId(), "back-key");
            return true;
        }
        // Only ACTION_DOWN and ACTION_UP are candidates for forwarding. Other actions, such as
        // ACTION_MULTIPLE, go to the key filter.
        if (this.remoteActive && (event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_UP)) {
            // Scan code 122 marks the language-switch key too.
            boolean isRegularKey = !(event.getKeyCode() == KeyEvent.KEYCODE_LANGUAGE_SWITCH || event.getScanCode() == 122);
            // Keys outside the ranges and the listed codes, or from a gamepad or joystick source,
            // fall through to the key filter.
            int keyCode = event.getKeyCode();
            // The language-switch key is always forwarded; other keys only when they are keyboard keys
            // that do not come from a gamepad or joystick.
            if (!isRegularKey || (!((event.getSource() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                    || (event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK)
                    && ((KeyEvent.KEYCODE_0 <= keyCode && keyCode <= KeyEvent.KEYCODE_9)
                    || ((KeyEvent.KEYCODE_A <= keyCode && keyCode <= KeyEvent.KEYCODE_Z)
                    || ((KeyEvent.KEYCODE_F1 <= keyCode && keyCode <= KeyEvent.KEYCODE_F12)
                    || ((KeyEvent.KEYCODE_NUMPAD_0 <= keyCode && keyCode <= KeyEvent.KEYCODE_NUMPAD_EQUALS)
                    || CollectionsKt.listOf(new Integer[]{KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN,
                            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_PAGE_UP,
                            KeyEvent.KEYCODE_PAGE_DOWN, KeyEvent.KEYCODE_MOVE_HOME, KeyEvent.KEYCODE_MOVE_END,
                            KeyEvent.KEYCODE_INSERT, KeyEvent.KEYCODE_COMMA, KeyEvent.KEYCODE_PERIOD,
                            KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.KEYCODE_ALT_RIGHT, KeyEvent.KEYCODE_SHIFT_LEFT,
                            KeyEvent.KEYCODE_SHIFT_RIGHT, KeyEvent.KEYCODE_TAB, KeyEvent.KEYCODE_SPACE,
                            KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_GRAVE, KeyEvent.KEYCODE_MINUS,
                            KeyEvent.KEYCODE_EQUALS, KeyEvent.KEYCODE_LEFT_BRACKET, KeyEvent.KEYCODE_RIGHT_BRACKET,
                            KeyEvent.KEYCODE_BACKSLASH, KeyEvent.KEYCODE_SEMICOLON, KeyEvent.KEYCODE_APOSTROPHE,
                            KeyEvent.KEYCODE_SLASH, KeyEvent.KEYCODE_ESCAPE, KeyEvent.KEYCODE_FORWARD_DEL,
                            KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_CTRL_RIGHT, KeyEvent.KEYCODE_CAPS_LOCK,
                            KeyEvent.KEYCODE_SCROLL_LOCK, KeyEvent.KEYCODE_META_LEFT, KeyEvent.KEYCODE_META_RIGHT,
                            KeyEvent.KEYCODE_SYSRQ, KeyEvent.KEYCODE_BREAK, KeyEvent.KEYCODE_NUM_LOCK,
                            KeyEvent.KEYCODE_NUMPAD_COMMA, KeyEvent.KEYCODE_LANGUAGE_SWITCH}).contains(keyCode))))))) {
                // A false isRegularKey means either the key code or scan code 122 matched the
                // language switch. This case is settled before the general keyEvent message is
                // built.
                if (!isRegularKey) {
                    // The language-switch key is sent as a single tap on release.
                    this.languageKeyCount++;
                    // Both the press and the release are counted, so the first three full presses
                    // are logged, and after that every 100th event.
                    if (this.languageKeyCount <= 6 || this.languageKeyCount % 100 == 0) {
                        Log.i("AmagingRemoteInput",
                                "Forwarding Android language switch action=" + event.getAction() + " keyCode="
                                + event.getKeyCode() + " scanCode=" + event.getScanCode());
                    }
                    // The press is consumed but not sent, so holding the key gives one tap. The
                    // tap always carries the language-switch key code, even when only the scan code
                    // matched.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        MethodChannel channel = this.channel;
                        if (channel != null) {
                            channel.invokeMethod("keyTap", MapsKt.mapOf(
                                    new Pair[]{new Pair("androidKeyCode", KeyEvent.KEYCODE_LANGUAGE_SWITCH), new
                                            Pair("androidScanCode", event.getScanCode()), new Pair("deviceId",
                                            event.getDeviceId())}), null);
                        }
                    }
                    return true;
                }
                // Every key accepted by the test above is sent as its own press or release. For
                // example, holding A gives several pressed=true messages with repeatCount 0, 1, 2
                // and so on, then one pressed=false.
                MethodChannel channel = this.channel;
                if (channel != null) {
                    channel.invokeMethod("keyEvent", MapsKt.mapOf(
                            new Pair[]{new Pair("androidKeyCode", event.getKeyCode()),
                                    new Pair("androidScanCode", event.getScanCode()),
                                    new Pair("pressed", event.getAction() == KeyEvent.ACTION_DOWN),
                                    new Pair("repeatCount", event.getRepeatCount()),
                                    new Pair("deviceId", event.getDeviceId())}),
                            null);
                }
                return true;
            }
        }
        // Remote input being off, an unlisted key, or a gamepad or joystick key all lead here.
        EventFilter eventFilter = this.keyFilter;
        if (eventFilter == null || !eventFilter.filter(event)) {
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    /**
     * Sends one mouseButton message and counts it. origin appears only in the log line, where it
     * separates buttons from motion events from those made from the back key. Logging covers the
     * first 6 button events and then every 100th.
     */
    public final void sendMouseButton(int button, boolean active, int deviceId, String origin) {
        MethodChannel channel = this.channel;
        if (channel != null) {
            channel.invokeMethod("mouseButton", MapsKt.mapOf(
                    new Pair[]{new Pair("button", button), new Pair("pressed", active),
                            new Pair("deviceId", deviceId)}), null);
        }
        this.buttonEventCount++;
        if (this.buttonEventCount <= 6 || this.buttonEventCount % 100 == 0) {
            Log.i("AmagingRemoteInput",
                    "Forwarding Android mouse button=" + button + " pressed=" + active + " origin=" + origin);
        }
    }

    public final void requestPointerCapture() {
        // Below API 26 this does nothing. Otherwise it posts a TaskRunnable holding this activity
        // to the decor view, so the work runs later on the UI thread instead of inside the calling
        // method.
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        getWindow().getDecorView().post(new TaskRunnable(15, this));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Volume keys control the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public final void onStart() {
        super.onStart();
        OpusPlayback playback = this.audioPlayback;
        // Reverses onStop. Only a playback that exists, is not closed and is marked backgrounded
        // is touched, so an onStart with no onStop before it does nothing.
        if (playback == null || playback.closed || !playback.backgrounded) {
            return;
        }
        playback.backgrounded = false;
        BoundedFrameQueue queue = playback.packetQueue;
        if (queue != null) {
            // Locks on the queue itself, so checking closed and clearing suspended happen as one
            // step for any code that also locks the queue. A queue closed while in the background
            // stays as it is.
            synchronized (queue) {
                if (!queue.closed) {
                    queue.suspended = false;
                }
            }
        }
    }

    @Override
    public final void onStop() {
        OpusPlayback playback = this.audioPlayback;
        // The backgrounded check makes a second onStop, with no onStart between them, do nothing.
        // That keeps the queue from being drained twice and the PlaybackTask from being posted
        // twice.
        if (playback != null && !playback.closed && !playback.backgrounded) {
            playback.backgrounded = true;
            BoundedFrameQueue queue = playback.packetQueue;
            // drain() returns how many packets were dropped, which is 0 with no queue. For
            // example, 12 queued packets raise overflowCount by 12.
            int drain = queue != null ? queue.drain() : 0;
            if (drain > 0) {
                playback.overflowCount.addAndGet(drain);
            }
            // Posted to the playback handler, not run here, so that work happens on the playback
            // thread after the queue has been emptied.
            playback.playbackHandler.post(new PlaybackTask(playback, 1));
        }
        super.onStop();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Capture is requested again each time the window regains focus, but only while remote
        // input is active.
        if (hasFocus && this.remoteActive) {
            requestPointerCapture();
        }
    }

    /**
     * The decoder, the audio playback and the clipboard handler serve their own channels; the
     * media-mode, keep-screen-on and remote-input channels go to MethodCallRouter, and input events
     * go to the Dart side on the remote-input channel.
     */
    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        BinaryMessenger messenger = flutterEngine.getDartExecutor().getBinaryMessenger();
        // Until the remote-input channel is assigned further down, input events that arrive are
        // consumed without being sent.
        this.videoDecoder = new PelriTecDecoder(flutterEngine);
        this.audioPlayback = new OpusPlayback(flutterEngine);
        this.clipboardHandler = new ClipboardHandler(flutterEngine, this);
        // The three routers differ only in the integer passed with this activity: 0, 1 or 2.
        new MethodChannel(messenger, MEDIA_MODE_CHANNEL).setMethodCallHandler(new MethodCallRouter(this, 0));
        new MethodChannel(messenger, KEEP_SCREEN_ON_CHANNEL).setMethodCallHandler(new MethodCallRouter(this, 1));
        // Only this channel object is kept in a field, because input dispatch calls invokeMethod
        // on it. The other two channels are never used again after their handler is set.
        this.channel = new MethodChannel(messenger, REMOTE_INPUT_CHANNEL);
        this.channel.setMethodCallHandler(new MethodCallRouter(this, 2));
        flutterEngine.getPlugins().add(new SignInPlugin());
    }

    @Override
    public void cleanUpFlutterEngine(FlutterEngine flutterEngine) {
        BinaryMessenger messenger = flutterEngine.getDartExecutor().getBinaryMessenger();
        // Handlers belong to the channel name on the messenger, so a new MethodChannel with the
        // same name can clear the handler that an earlier instance set.
        new MethodChannel(messenger, MEDIA_MODE_CHANNEL).setMethodCallHandler(null);
        new MethodChannel(messenger, KEEP_SCREEN_ON_CHANNEL).setMethodCallHandler(null);
        new MethodChannel(messenger, REMOTE_INPUT_CHANNEL).setMethodCallHandler(null);
        // From here on, input events are still consumed but no longer sent, even while
        // remoteActive is true.
        this.channel = null;
        // These fields are set only in configureFlutterEngine and are not null-checked, so that
        // method must have run first. Video, audio and clipboard are closed before the superclass
        // cleanup.
        this.videoDecoder.close();
        this.audioPlayback.close();
        this.clipboardHandler.close();
        super.cleanUpFlutterEngine(flutterEngine);
    }


}
