/*
 * Each instance serves one channel, picked by the integer given at construction, and replies
 * exactly once per call through the Result. One branch resets the audio mode and sends the volume
 * keys to the music stream, one toggles the window's keep-screen-on flag, and the last stores the
 * remote flag on the activity and asks for pointer capture.
 */
package app.pelritec.video

import android.content.Context
import android.media.AudioManager
import android.util.Log
import android.view.WindowManager
import com.example.amaging_remote.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Routes a Flutter MethodChannel call to the Activity. [channel] selects which
 * channel this handler serves: 0 handles `forceMediaMode`, 1 handles the
 * keep-screen-on `setEnabled`, and any other value handles the remote input
 * capture `setActive`. Unknown methods answer `notImplemented()`.
 */
class MethodCallRouter(
    private val activity: MainActivity,
    private val channel: Int,
) : MethodChannel.MethodCallHandler {

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (channel) {
            0 -> {
                if (call.method == "forceMediaMode") {
                    val audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    // The old mode is kept so the reply can show the change, for example 3
                    // (MODE_IN_COMMUNICATION) before and 0 after.
                    val modeBefore = audioManager.mode
                    audioManager.mode = AudioManager.MODE_NORMAL
                    // While this activity is in front, the hardware volume keys adjust the music
                    // stream.
                    activity.volumeControlStream = AudioManager.STREAM_MUSIC
                    // modeAfter is read back from the manager rather than assumed, so the reply
                    // shows what the system actually applied.
                    result.success(
                        mapOf(
                            "modeBefore" to modeBefore,
                            "modeAfter" to audioManager.mode,
                            "speakerOn" to audioManager.isSpeakerphoneOn,
                        ),
                    )
                } else {
                    result.notImplemented()
                }
            }
            1 -> {
                if (call.method == "setEnabled") {
                    // A null or non-Boolean argument counts as false and clears the flag.
                    val enabled = call.arguments as? Boolean ?: false
                    if (enabled) {
                        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    } else {
                        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    }
                    result.success(null)
                } else {
                    result.notImplemented()
                }
            }
            else -> {
                if (call.method == "setActive") {
                    // As above, a missing or non-Boolean argument sets remoteActive to false.
                    val active = call.arguments as? Boolean ?: false
                    activity.remoteActive = active
                    Log.i("AmagingRemoteInput", "Remote input capture active=$active")
                    // Pointer capture is requested for both true and false values of active.
                    activity.requestPointerCapture()
                    result.success(null)
                } else {
                    result.notImplemented()
                }
            }
        }
    }
}
