/*
 * Runs the two halves of a clipboard image read, chosen by mode. Mode 0 runs on the handler's
 * executor and calls readImageBytes, turning any throwable into null. It then posts a mode 1 task
 * to mainHandler with the bytes and the same result, URI string and timestamp. Any other mode
 * drops the reply if the handler is closed and answers null when no bytes came back. Otherwise it
 * stores the PNG in clipboardCache and answers with format image.
 */
package app.pelritec.video;

import io.flutter.plugin.common.MethodChannel;
import kotlin.Pair;
import kotlin.collections.MapsKt;

import android.net.Uri;
import android.util.Log;

public final class ClipboardTask implements Runnable {
    public final ClipboardHandler handler;

    public final MethodChannel.Result result;

    public final int mode;

    public final String uriString;

    public final long timestamp;

    /**
     * A Uri in mode 0, and otherwise the PNG byte array, which may be null.
     */
    public final Object input;

    public ClipboardTask(ClipboardHandler handler, Object input, MethodChannel.Result result, String uriString, long timestamp, int mode) {
        this.mode = mode;
        this.handler = handler;
        this.input = input;
        this.result = result;
        this.uriString = uriString;
        this.timestamp = timestamp;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                byte[] bytes = null;
                try {
                    bytes = handler.readImageBytes((Uri) input);
                } catch (Throwable throwable) {
                    Log.w("AmagingClipboard", "Decoding clipboard image failed", throwable);
                }
                handler.mainHandler.post(new ClipboardTask(handler, bytes, result, uriString, timestamp, 1));
                break;
            default:
                byte[] png = (byte[]) input;
                if (handler.closed) {
                    return;
                }
                if (png == null) {
                    result.success(null);
                    return;
                }
                handler.clipboardCache.store(uriString, timestamp, png);
                result.success(MapsKt.mapOf(new Pair("format", "image"), new Pair("png", png)));
                break;
        }
    }
}
