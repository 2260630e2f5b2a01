/*
 * Drives ClipboardHandler as Dart would, sending calls on the "amaging/clipboard" channel through
 * a DartExecutor and checking the replies, the system clipboard and the image files in the cache's
 * clipboard_images folder. A reply or the file cleanup after it may be queued on the handler's
 * executor or on the main looper, so every call waits on both. The tests cover text and image
 * round trips and the "unchanged" answer for a repeated image. They also cover size limits, the
 * choice between text and image content, startup cleanup of old clip files and the null answer
 * after close.
 */
package app.pelritec.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.example.amaging_remote.MainActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Plays the Dart side of the "amaging/clipboard" channel. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The handler keeps its clip images here; tests seed the folder with writeFile before the
     * handler starts, then list it afterwards.
     */
    private final File dir = new File(app.getCacheDir(), "clipboard_images");
    private final ClipboardManager clipboard = (ClipboardManager) app.getSystemService("clipboard");
    private ClipboardHandler handler;
    private DartExecutor dart;

    /** FileProvider keeps each authority's paths in a static map, but every test has its own cache folder. */
    @Before
    public void forgetFileProviderPaths() throws Exception {
        // Reflection on FileProvider's private static field; clearing the map makes the next URI
        // lookup rebuild the paths from this test's cache folder.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    @Test
    public void clipboardJobFromTheStart() throws Exception {
        // Seeds clip-0.png, clip-1.png and clip-2.png with modified times 3000, 2000 and 1000, so
        // clip-0.png is the newest and the only one the startup cleanup keeps.
        for (int i = 0; i < 3; i++) {
            writeFile("clip-" + i + ".png", 3000 - 1000 * i);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        handler = activity.clipboardHandler;
        dart = activity.getFlutterEngine().getDartExecutor();
        // Waits for the cleanup queued on the handler's executor at startup before the folder is
        // listed.
        drain();
        assertArrayEquals(new String[] {"clip-0.png"}, dir.list());

        assertEquals(true, call("writeText", "text", "hello"));
        assertEquals(Map.of("format", "text", "text", "hello"), call("readClipboard"));
        // writeImage answers with the bytes it stored, and those must equal the only file left, so
        // the seeded clip-0.png is gone.
        byte[] stored = (byte[]) call("writeImage", "png", png(2, 2));
        String[] files = dir.list();
        assertEquals(1, files.length);
        assertArrayEquals(stored, Files.readAllBytes(new File(dir, files[0]).toPath()));
        // Reading back the image just written answers unchanged; force skips that check and
        // returns the stored PNG bytes under "png".
        assertEquals(Map.of("format", "unchanged"), call("readClipboard"));
        Map<?, ?> forced = (Map<?, ?>) call("readClipboard", "force", true);
        assertEquals("image", forced.get("format"));
        assertArrayEquals(stored, (byte[]) forced.get("png"));
        // Empty text is refused with false.
        assertEquals(false, call("writeText", "text", ""));
    }

    @Test
    public void sizeLimits() throws Exception {
        start();
        // The text limit counts UTF-8 bytes: 4193793 two-byte characters are 8387586 bytes.
        assertEquals(false, call("writeText", "text", "\u00e9".repeat(4193793)));
        // A raw array of 6290689 bytes and a PNG of 3841x2160 pixels are both refused with null,
        // and no file is left behind. The folder may not exist at all, hence the exists check.
        assertNull(call("writeImage", "png", new byte[6290689]));
        assertNull(call("writeImage", "png", png(3841, 2160)));
        assertEquals(0, dir.exists() ? dir.list().length : 0);

        // Reading is limited too: 8387585 one-byte characters on the clipboard make readClipboard
        // answer null.
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "a".repeat(8387585)));
        assertNull(call("readClipboard"));
        setImageClip(Uri.parse("content://media/external/images/7"), png(3841, 2160));
        assertNull(call("readClipboard"));
        // A file reached through the app's own clipboard authority is refused for its size, just
        // as the media URI above is refused for its pixel count.
        setImageClip(Uri.parse("content://com.example.amaging_remote.clipboard/clipboard_images/clip-9.png"),
                new byte[6290689]);
        assertNull(call("readClipboard"));
    }

    @Test
    public void imageCacheAnswersUnchangedUntilReset() throws Exception {
        start();
        Uri image = Uri.parse("content://media/external/images/1");
        // The first read returns the image; the same clip set again answers unchanged from the
        // handler's cache.
        setImageClip(image, png(3, 2));
        assertEquals("image", ((Map<?, ?>) call("readClipboard")).get("format"));
        setImageClip(image, png(3, 2));
        assertEquals(Map.of("format", "unchanged"), call("readClipboard"));

        // Writing text, and reading text, each forget the cached image.
        call("writeText", "text", "x");
        setImageClip(image, png(3, 2));
        assertEquals("image", ((Map<?, ?>) call("readClipboard")).get("format"));
        // Reading a plain text clip also clears the cached image, so the next image read is full
        // again.
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "y"));
        call("readClipboard");
        setImageClip(image, png(3, 2));
        assertEquals("image", ((Map<?, ?>) call("readClipboard")).get("format"));
    }

    @Test
    public void contentTypeChoice() throws Exception {
        start();
        Uri image = Uri.parse("content://media/external/images/2");
        setImageClip(image, png(2, 2));
        // When the clip description lists only text/plain, the item's text is returned even though
        // the item also carries an image URI. Declaring image/png sends the same kind of item down
        // the image path.
        clipboard.setPrimaryClip(new ClipData("t", new String[] {"text/plain"}, new ClipData.Item("hello", null, image)));
        assertEquals(Map.of("format", "text", "text", "hello"), call("readClipboard"));
        clipboard.setPrimaryClip(new ClipData("t", new String[] {"image/png"},
                new ClipData.Item(image.toString(), null, image)));
        assertEquals("image", ((Map<?, ?>) call("readClipboard")).get("format"));

        // A text file served through the app's own FileProvider authority, and an empty plain text
        // clip, both read as null.
        File note = writeFile("note.txt", 0);
        Uri noteUri = FileProvider.getUriForFile(app, "com.example.amaging_remote.clipboard", note);
        clipboard.setPrimaryClip(new ClipData("t", new String[] {"text/plain"}, new ClipData.Item(noteUri)));
        assertNull(call("readClipboard"));
        clipboard.setPrimaryClip(ClipData.newPlainText("t", ""));
        assertNull(call("readClipboard"));
    }

    @Test
    public void cacheCleanUpKeepsNewestClipFile() throws Exception {
        // Names outside the clip-N.png pattern survive cleanup however new they are. Among the
        // matching files, only clip-2.png is kept, because its modified time is newer.
        List<String> others = List.of("clip-.png", "other.png", "clip-3.jpg", "note.txt");
        writeFile("clip-1.png", 1000);
        writeFile("clip-2.png", 3000);
        for (String name : others) {
            writeFile(name, 5000);
        }
        start();
        drain();
        Set<String> expected = new HashSet<>(others);
        expected.add("clip-2.png");
        assertEquals(expected, new HashSet<>(Arrays.asList(dir.list())));

        // A written image replaces the older clip files.
        call("writeImage", "png", png(2, 2));
        Set<String> left = new HashSet<>(Arrays.asList(dir.list()));
        left.removeAll(others);
        assertEquals(1, left.size());
        assertEquals(false, left.contains("clip-2.png"));

        // After close, a call still reaching the handler answers null.
        handler.close();
        Object[] reply = {this};
        new app.bridge.MethodChannelHandler(9, handler).onMethodCall(
                new MethodCall("writeText", Map.of("text", "x")), new Reply(reply));
        assertNull(reply[0]);
    }

    private void start() {
        FlutterEngine engine = new FlutterEngine(app);
        dart = engine.getDartExecutor();
        handler = new ClipboardHandler(engine, app);
    }

    private void drain() throws Exception {
        // An empty task queued behind the handler's work; get fails with a TimeoutException after
        // five seconds instead of hanging the test.
        handler.executor.submit(() -> null).get(5, TimeUnit.SECONDS);
    }

    /** Calls a method from the Dart side and waits for the reply and the cleanup queued after it. */
    private Object call(String method, Object... keyValues) throws Exception {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            arguments.put((String) keyValues[i], keyValues[i + 1]);
        }
        // The box starts as this, a value no reply can produce, so a null answer can be told apart
        // from no answer yet.
        Object[] reply = {this};
        dart.callFromDart("amaging/clipboard", new MethodCall(method, arguments), new Reply(reply));
        // Alternates executor drains and main-looper idling up to 500 times, since the handler may
        // hop between its executor and the main thread before it answers.
        for (int i = 0; i < 500 && reply[0] == this; i++) {
            drain();
            ShadowLooper.idleMainLooper();
        }
        drain();
        assertNotSame("no reply to " + method, this, reply[0]);
        return reply[0];
    }

    private void setImageClip(Uri uri, byte[] bytes) {
        // Robolectric's content resolver shadow serves these bytes for the URI, so the handler can
        // open the image the clip points to.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        clipboard.setPrimaryClip(new ClipData("i", new String[] {"image/png"}, new ClipData.Item(uri)));
    }

    private File writeFile(String name, long modified) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), new byte[] {1});
        file.setLastModified(modified);
        return file;
    }

    /** A real grayscale PNG of the given size. */
    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[] {(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
        // IHDR holds 13 bytes: width, height and bit depth 8, then zeros for grayscale color type,
        // compression, filter and interlace.
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).array());
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
            // Each row is one filter byte plus one zero sample per pixel, so a 2x2 image deflates
            // 6 zero bytes.
            deflater.write(new byte[(width + 1) * height]);
        }
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return bytes.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws Exception {
        // The CRC covers the chunk type and data but not the length, as PNG requires.
        CRC32 crc = new CRC32();
        crc.update(type.getBytes());
        crc.update(data);
        out.writeInt(data.length);
        out.writeBytes(type);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    private static final class Reply implements MethodChannel.Result {
        private final Object[] box;

        Reply(Object[] box) {
            this.box = box;
        }

        @Override
        public void success(Object result) {
            box[0] = result;
        }

        @Override
        public void error(String code, String message, Object details) {
            // Errors and notImplemented become AssertionError values, so the caller's equality
            // checks fail instead of passing on a missing result.
            box[0] = new AssertionError(code + ": " + message);
        }

        @Override
        public void notImplemented() {
            box[0] = new AssertionError("notImplemented");
        }
    }
}
