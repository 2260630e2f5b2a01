/*
 * Runs one deferred call chosen by kind; kinds 2 and 3 together copy an image to the system
 * clipboard. Kind 2 stages the bytes in a cache file, then posts a kind 3 task to the handler's
 * mainHandler with the staged pair, or with null on failure. Kind 3 publishes the file through a
 * FileProvider URI, sets it as the primary clip, records it in clipboardCache and answers the
 * MethodChannel result. The default kind reports an error on a result.
 */
package org.webrtc;

import io.flutter.plugin.common.MethodChannel;
import kotlin.Pair;

import app.dispatch.ResultRunnable;
import app.dispatch.TaskRunnable;

import app.pelritec.video.ClipboardHandler;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.concurrent.CountDownLatch;

public final class ClipboardTask implements Runnable {
    // Selects which deferred call run() performs.
    public final int kind;
    public final Object owner;
    /**
     * Kind 2: the bytes to stage; kind 3: the staged Pair of File and bytes, or null; default
     * kind: the error code.
     */
    public final Object payload;
    /**
     * Kinds 2 and 3: the MethodChannel.Result to answer; default kind: the error message.
     */
    public final Object callback;

    public ClipboardTask(Object owner, Object payload, Object callback, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                EglRenderer.e((EglRenderer) owner, (CountDownLatch) payload, (EglRenderer.FrameListener) callback);
                break;
            case 1:
                VideoFileRenderer.d((VideoFileRenderer) owner, (VideoFrame.I420Buffer) payload,
                        (VideoFrame) callback);
                break;
            case 2: {
                ClipboardHandler handler = (ClipboardHandler) owner;
                byte[] bytes = (byte[]) payload;
                MethodChannel.Result callback = (MethodChannel.Result) this.callback;
                Pair staged;
                try {
                    // Any throwable is logged and becomes null, so kind 3 still answers the call
                    // with success(null).
                    staged = handler.writeCacheFile(bytes);
                } catch (Throwable failure) {
                    Log.w("ExampleClipboard", "Staging clipboard image failed", failure);
                    staged = null;
                }
                handler.mainHandler.post(new ClipboardTask(handler, staged, callback, 3));
                break;
            }
            case 3: {
                ClipboardHandler handler = (ClipboardHandler) owner;
                Pair staged = (Pair) payload;
                MethodChannel.Result callback = (MethodChannel.Result) this.callback;
                // When the handler is closed, the posted task writes no clip and leaves the result
                // unanswered.
                if (!handler.closed) {
                    ClipDescription description = null;
                    if (staged == null) {
                        callback.success(null);
                    } else {
                        File file = (File) staged.getFirst();
                        byte[] bytes = (byte[]) staged.getSecond();
                        Uri uri;
                        try {
                            Context context = handler.context;
                            // The authority is the package name plus ".clipboard"; if
                            // getUriForFile throws, the URI is null and control falls to the
                            // failure steps after the labelled block.
                            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".clipboard", file);
                        } catch (Throwable failure) {
                            Log.w("ExampleClipboard", "Publishing clipboard image failed", failure);
                            uri = null;
                        }
                        // Falls through to cleanup when there is no URI, no clipboard service or the write fails.
                        writeClip: {
                            if (uri != null) {
                                ClipData data = ClipData.newUri(handler.context.getContentResolver(), "Example App", uri);
                                Object systemService = handler.context.getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipboardManager manager;
                                if (systemService instanceof ClipboardManager) {
                                    manager = (ClipboardManager) systemService;
                                } else {
                                    manager = null;
                                }
                                if (manager != null) {
                                    try {
                                        manager.setPrimaryClip(data);
                                    } catch (Throwable failure) {
                                        Log.w("ExampleClipboard", "Writing the clipboard failed", failure);
                                        // Leaves only the labelled block, so the failure steps
                                        // after it still run.
                                        break writeClip;
                                    }
                                    // The description just written is read back for its
                                    // timestamp.
                                    description = manager.getPrimaryClipDescription();
                                    // getTimestamp needs API 26; on SDK 25, or with a null
                                    // description, the cache stores 0L.
                                    long timestamp = description == null || Build.VERSION.SDK_INT < 26 ? 0L
                                            : description.getTimestamp();
                                    handler.clipboardCache.store(uri.toString(), timestamp, bytes);
                                    callback.success(bytes);
                                    handler.executor.execute(new ResultRunnable(handler, 16, file));
                                    // This unlabelled break exits the whole switch, skipping the
                                    // failure steps so the result is answered once, with the
                                    // bytes.
                                    break;
                                }
                            }
                        }
                        // Reached when staging worked but no clip was written; the file goes to
                        // the executor as TaskRunnable kind 14 and the caller gets null.
                        handler.executor.execute(new TaskRunnable(14, file));
                        callback.success(null);
                    }
                }
                break;
            }
            default:
                ((MethodChannel.Result) owner).error((String) payload, (String) this.callback, null);
                break;
        }
    }
}
