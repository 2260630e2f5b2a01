package app.bridge;

/**
 * Builds the failure messages of the decoder and the audio playback from a fixed text and a
 * number.
 */
public final class Messages {
    private Messages() {
    }

    /** The prefix followed by the value, e.g. "invalid minimum buffer: -2". */
    public static StringBuilder after(int value, String prefix) {
        return new StringBuilder(prefix).append(value);
    }

    /** The value between prefix and suffix, e.g. "frame has 100 bytes". */
    public static StringBuilder between(int value, String prefix, String suffix) {
        return after(value, prefix).append(suffix);
    }

    /** The prefix followed by two values and the separator between them, e.g. "limit: 1920x1080". */
    public static String concat(String prefix, int first, String separator, int second) {
        return prefix + first + separator + second;
    }
}
