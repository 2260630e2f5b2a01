/*
 * Connects the system clipboard to Flutter over the amaging/clipboard channel. readClipboard
 * classifies the primary clip and answers text directly, while image clips are decoded on a
 * single-thread executor by a ClipboardTask whose reply is posted back through mainHandler.
 * clipboardCache keeps the PNG last sent for a clip, keyed by its URI string and timestamp, so a
 * repeated read can answer unchanged. Text, unsupported and empty reads reset it, as do a
 * successful writeText and close. writeImage and writeText check sizes first. close detaches the
 * channel handler and shuts the executor, and replies posted after that are dropped.
 */
package app.pelritec.video;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;

import app.bridge.MethodChannelHandler;
import app.dispatch.TaskRunnable;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ClipboardHandler implements AutoCloseable {

    /**
     * Holds the application context rather than the one passed in, so this object does not keep
     * that context alive.
     */
    public final Context context;

    /**
     * Bound to the main looper, and ClipboardTask replies are posted here so channel results are
     * sent from the main thread.
     */
    public final Handler mainHandler;

    /**
     * One worker thread, so image jobs run one at a time in the order they were submitted.
     */
    public final ExecutorService executor;

    public final MethodChannel channel;

    /**
     * Used here only through store and reset, as a one-entry cache of URI string, timestamp and
     * PNG bytes.
     */
    public final TextureSurfaceCallback clipboardCache;

    /**
     * Read by replies posted to the main thread, which send nothing once it is true.
     */
    public volatile boolean closed;

    public ClipboardHandler(FlutterEngine flutterEngine, Context context) {
        this.context = context.getApplicationContext();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.executor = Executors.newSingleThreadExecutor(new ClipboardThreadFactory());
        this.clipboardCache = new TextureSurfaceCallback();

        this.channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "amaging/clipboard");
        channel.setMethodCallHandler(new MethodChannelHandler(9, this));

        executor.execute(new TaskRunnable(13, this));
    }

    /**
     * Compresses to PNG, which ignores the quality value. Returns the bytes only if they are
     * between 1 and 6290688 long, and returns null on failure or outside that range. The caller
     * keeps ownership of the bitmap and recycles it.
     */
    public static byte[] encodePng(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)) {
            Log.w("AmagingClipboard", "PNG encoding failed");
            return null;
        }
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        int length = byteArray.length;
        boolean withinLimit = 1 <= length && length <= 6290688;
        if (withinLimit) {
            return byteArray;
        }
        Log.w("AmagingClipboard", "Clipboard PNG of " + byteArray.length + " bytes exceeds the transport limit");
        return null;
    }

    /**
     * Files under this app's own .clipboard authority are copied byte for byte, and any other URI
     * is decoded and re-encoded as PNG. Returns null when a stream cannot be opened or a limit is
     * exceeded, and lets I/O errors propagate to the caller.
     */
    public final byte[] readImageBytes(Uri uri) throws IOException {
        byte[] ownBytes;
        ContentResolver contentResolver = this.context.getContentResolver();
        if (Objects.equals(uri.getAuthority(), this.context.getPackageName() + ".clipboard")) {
            InputStream openInputStream = contentResolver.openInputStream(uri);
            if (openInputStream != null) {
                try {
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    byte[] buffer = new byte[65536];
                    while (true) {
                        int read = openInputStream.read(buffer);
                        if (read < 0) {
                            ownBytes = output.toByteArray();
                            break;
                        }
                        // Stops before buffering past the limit. For example, with 6290000 bytes
                        // held, a further 65536-byte read gives null.
                        if (output.size() + read > 6290688) {
                            ownBytes = null;
                            break;
                        }
                        output.write(buffer, 0, read);
                    }
                } catch (Throwable th) {
                    // On failure this closes the stream and rethrows, and the normal path closes
                    // it after the loop.
                    try {
                        throw th;
                    } finally {
                        CloseableKt.closeFinally(openInputStream, th);
                    }
                }
                openInputStream.close();
            } else {
                ownBytes = null;
            }
            if (ownBytes != null) {
                int length = ownBytes.length;
                // An empty file also fails this range and yields null.
                boolean withinLimit = 1 <= length && length <= 6290688;
                if (withinLimit) {
                    return ownBytes;
                }
            }
            if (ownBytes != null) {
                Log.w("AmagingClipboard", "Own clipboard file exceeds the size limit");
                return null;
            }
            return null;
        }
        // A bounds-only decode reads the size without allocating pixels, so oversized images are
        // turned away before a full decode.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream boundsStream = contentResolver.openInputStream(uri);
        if (boundsStream == null) {
            return null;
        }
        try {
            // A bounds-only decode never returns a bitmap; only the reported size is used.
            BitmapFactory.decodeStream(boundsStream, null, options);
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                CloseableKt.closeFinally(boundsStream, th);
            }
        }
        boundsStream.close();
        int width = options.outWidth;
        int height = options.outHeight;
        // The product is taken as a long so large sides cannot overflow. For example, 4000x3000
        // gives 12000000, above the 8294400 cap, while 1920x1080 gives 2073600 and passes. A side
        // of zero or less, as for a stream the decoder could not size, is also rejected.
        if (width <= 0 || height <= 0 || (long) width * height > 8294400L) {
            Log.w("AmagingClipboard", "Clipboard image " + width + "x" + height + " exceeds the pixel cap");
            return null;
        }
        // The first stream was consumed by the bounds pass, so the URI is opened again for the
        // full decode.
        InputStream imageStream = contentResolver.openInputStream(uri);
        if (imageStream == null) {
            return null;
        }
        Bitmap decoded;
        try {
            decoded = BitmapFactory.decodeStream(imageStream);
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                CloseableKt.closeFinally(imageStream, th);
            }
        }
        imageStream.close();
        if (decoded == null) {
            return null;
        }
        // Recycling in finally frees the decoded pixels whether or not encoding succeeds.
        try {
            return encodePng(decoded);
        } finally {
            decoded.recycle();
        }
    }

    /**
     * Checks and re-encodes incoming image bytes the same way as a foreign URI, then saves the PNG
     * under clipboard_images in the cache directory. Returns the file paired with the PNG bytes,
     * or null if the pixel check, decode, encoding, directory creation or write fails.
     */
    public final Pair writeCacheFile(byte[] imageBytes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
        int width = options.outWidth;
        int height = options.outHeight;
        if (width <= 0 || height <= 0 || (long) width * height > 8294400L) {
            Log.w("AmagingClipboard", "Incoming clipboard image " + width + "x" + height + " exceeds the pixel cap");
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        if (bitmap == null) {
            Log.w("AmagingClipboard", "Incoming clipboard image is not a decodable bitmap");
            return null;
        }
        byte[] pngBytes;
        try {
            pngBytes = encodePng(bitmap);
        } finally {
            bitmap.recycle();
        }
        if (pngBytes == null) {
            return null;
        }
        File directory = new File(this.context.getCacheDir(), "clipboard_images");
        // An existing directory is reused, and mkdirs is only tried when it is missing.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            Log.w("AmagingClipboard", "Could not create the clipboard cache directory");
            return null;
        }
        // Names follow the clip-<nanoTime>.png pattern that deleteOldCacheFiles matches.
        File imageFile = new File(directory, "clip-" + System.nanoTime() + ".png");
        try {
            FileOutputStream output = new FileOutputStream(imageFile);
            try {
                output.write(pngBytes);
            } catch (Throwable th) {
                try {
                    throw th;
                } finally {
                    CloseableKt.closeFinally(output, th);
                }
            }
            output.close();
            return new Pair(imageFile, pngBytes);
        } catch (Throwable th) {
            Log.w("AmagingClipboard", "Writing clipboard cache file failed", th);
            // A failed write removes the partial file so it is not left in the directory.
            imageFile.delete();
            return null;
        }
    }

    @Override
    public final void close() {
        // A second call returns at once.
        if (this.closed) {
            return;
        }
        // The flag is set first so that replies already posted to the main thread see it and send
        // nothing.
        this.closed = true;
        this.channel.setMethodCallHandler(null);
        this.clipboardCache.reset();
        // shutdown still runs jobs already queued but accepts no new ones.
        this.executor.shutdown();
    }

    /**
     * Removes every clip-*.png file in the cache folder except keepName. The length check over 9
     * needs at least one character between the clip- prefix and the .png suffix, so a file named
     * exactly clip-.png is kept. Names are collected first and deleted afterwards. A missing
     * folder gives a null list and nothing happens, and delete failures are ignored.
     */
    public final void deleteOldCacheFiles(String keepName) {
        File file = new File(this.context.getCacheDir(), "clipboard_images");
        String[] list = file.list();
        if (list != null) {
            ArrayList<String> matches = new ArrayList<>();
            for (String name : list) {
                if (name.startsWith("clip-") && name.endsWith(".png") && name.length() > 9 && !name.equals(keepName)) {
                    matches.add(name);
                }
            }
            for (String name : matches) {
                try {
                    new File(file, name).delete();
                } catch (Throwable th) {
                }
            }
        }
    }

    public final void readClipboard(MethodCall methodCall, MethodChannel.Result channelResult) {
        Boolean forceArgument = (Boolean) methodCall.argument("force");
        // A missing or null force argument counts as false.
        boolean force = forceArgument != null && forceArgument;
        Object systemService = context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipboardManager clipboardManager = null;
        if (systemService instanceof ClipboardManager) {
            clipboardManager = (ClipboardManager) systemService;
        }
        if (clipboardManager == null) {
            channelResult.success(null);
            return;
        }
        ClipData primaryClip = null;
        try {
            primaryClip = clipboardManager.getPrimaryClip();
        } catch (Throwable th) {
            Log.w("AmagingClipboard", "Reading primary clip failed", th);
        }
        // No clipboard service, no clip, or a clip without items all answer null.
        if (primaryClip == null || primaryClip.getItemCount() == 0) {
            channelResult.success(null);
            return;
        }
        ClipData.Item item = primaryClip.getItemAt(0);
        ClipDescription description = primaryClip.getDescription();
        // Before API 26 the timestamp is 0 for every clip, so a cache hit there depends on the URI
        // string alone.
        long time = description != null && Build.VERSION.SDK_INT >= 26 ? description.getTimestamp() : 0L;
        CharSequence itemText = item.getText();
        String clipText = itemText != null ? itemText.toString() : null;
        Uri uri = item.getUri();
        String uriString = uri != null ? uri.toString() : null;
        if (uriString != null) {
            TextureSurfaceCallback cache = this.clipboardCache;
            byte[] cached;
            synchronized (cache) {
                // The lock matches store and reset, which are synchronized on the same object. A
                // hit needs both the same URI string and the same timestamp as the stored PNG.
                boolean hit = cache.payload != null && uriString.equals(cache.owner) && time == cache.generation;
                cached = hit ? (byte[]) cache.payload : null;
            }
            if (cached != null) {
                Map map;
                // With force the cached PNG is sent again, and otherwise only the format unchanged
                // is sent.
                if (force) {
                    map = MapsKt.mapOf(new Pair("format", "image"), new Pair("png", cached));
                } else {
                    map = Collections.singletonMap("format", "unchanged");
                }
                channelResult.success(map);
                return;
            }
        }
        String type = null;
        try {
            if (uri != null) {
                type = context.getContentResolver().getType(uri);
            }
        } catch (Throwable th) {
            Log.w("AmagingClipboard", "Resolving the clipboard URI type failed", th);
        }
        String text = clipText;
        if (text == null) {
            text = "";
        }
        String uriText = uriString;
        if (uriText == null) {
            uriText = "";
        }
        ClipboardContentType contentType;
        // A URI counts only when the text is empty or equals the URI string. It is an image when
        // its MIME type is unknown or starts with image/, and unsupported otherwise, so a URI
        // typed text/plain with no text is unsupported. Otherwise non-empty text is TEXT and the
        // rest is EMPTY, so the text hello beside a URI is TEXT.
        if (uriText.length() > 0 && (text.length() == 0 || text.equals(uriText))) {
            String lowerCase = null;
            if (type != null) {
                lowerCase = type.toLowerCase(Locale.ROOT);
            }
            contentType = (lowerCase == null || lowerCase.startsWith("image/")) ? ClipboardContentType.IMAGE : ClipboardContentType.UNSUPPORTED;
        } else {
            contentType = text.length() > 0 ? ClipboardContentType.TEXT : ClipboardContentType.EMPTY;
        }
        switch (contentType) {
            case TEXT:
                // Clearing the cache here means a later image read is sent in full rather than as
                // unchanged.
                this.clipboardCache.reset();
                if (clipText == null) {
                    clipText = "";
                }
                byte[] bytes = clipText.getBytes(StandardCharsets.UTF_8);
                int length = bytes.length;
                // The limit counts UTF-8 bytes, not characters, so empty text or text of 8387585
                // bytes or more answers null.
                if (!(1 <= length && length < 8387585)) {
                    Log.w("AmagingClipboard", "Clipboard text exceeds the transport limit; skipping");
                    channelResult.success(null);
                    break;
                } else {
                    channelResult.success(MapsKt.mapOf(new Pair("format", "text"), new Pair("text", clipText)));
                }
                break;
            case IMAGE:
                if (uri == null) {
                    channelResult.success(null);
                    return;
                }
                String cacheKey = uriString;
                if (uriString == null) {
                    cacheKey = uri.toString();
                }
                // Image decoding runs on the executor in mode 0, and the channel result is
                // answered later from the main thread.
                this.executor.execute(new ClipboardTask(this, uri, channelResult, cacheKey, time, 0));
                break;
            case UNSUPPORTED:
            case EMPTY:
                // A clip that is neither text nor an image drops the cached PNG as well.
                this.clipboardCache.reset();
                channelResult.success(null);
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Only payloads of 1 to 6290688 bytes are handed to the executor as an
     * org.webrtc.ClipboardTask in mode 2. A missing, empty or larger payload is answered with null
     * at once and logged only when present.
     */
    public final void writeImage(MethodCall methodCall, MethodChannel.Result channelResult) {
        byte[] png = (byte[]) methodCall.argument("png");
        boolean withinLimit = false;
        if (png != null) {
            int length = png.length;
            if (1 <= length && length <= 6290688) {
                withinLimit = true;
            }
        }
        if (withinLimit) {
            this.executor.execute(new org.webrtc.ClipboardTask(this, png, channelResult, 2));
            return;
        }
        if (png != null) {
            Log.w("AmagingClipboard", "Refusing to write " + png.length + " byte clipboard image");
        }
        channelResult.success(null);
    }

    /**
     * Answers TRUE only when the text is 1 to 8387584 UTF-8 bytes and setPrimaryClip completes
     * without throwing. A missing clipboard service, a missing text and every other case answer
     * FALSE.
     */
    public final void writeText(MethodCall call, MethodChannel.Result result) {
        String text = (String) call.argument("text");
        if (text == null) {
            result.success(Boolean.FALSE);
            return;
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        int length = bytes.length;
        boolean withinLimit = 1 <= length && length < 8387585;
        if (!withinLimit) {
            Log.w("AmagingClipboard", "Refusing to write oversized clipboard text");
            result.success(Boolean.FALSE);
            return;
        }
        ClipData clipData = ClipData.newPlainText("Amaging Remote", text);
        Object systemService = context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipboardManager clipboardManager = null;
        if (systemService instanceof ClipboardManager) {
            clipboardManager = (ClipboardManager) systemService;
        }
        boolean written = false;
        if (clipboardManager != null) {
            try {
                clipboardManager.setPrimaryClip(clipData);
                written = true;
            } catch (Throwable th) {
                Log.w("AmagingClipboard", "Writing the clipboard failed", th);
            }
        }
        if (written) {
            // The clipboard now holds this text, so the cached image entry no longer describes it.
            this.clipboardCache.reset();
        }
        result.success(written);
    }
}
