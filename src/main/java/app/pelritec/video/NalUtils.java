package app.pelritec.video;

import kotlin.collections.SetsKt;

import java.util.Arrays;
import java.util.Set;

public abstract class NalUtils {
    public static final Set<Integer> chromaFormatProfiles = SetsKt.setOf(new Integer[]{44, 83, 86, 100, 110, 118, 122, 128, 134, 135, 138, 139, 144, 244});

    /**
     * Returns null unless both sides are in 1..Integer.MAX_VALUE, so the int casts never truncate.
     */
    public static final Resolution toDimensions(long width, long height) {
        if (width > 0 && height > 0 && width <= Integer.MAX_VALUE && height <= Integer.MAX_VALUE) {
            return new Resolution((int) width, (int) height);
        }
        return null;
    }

    // Drops emulation prevention bytes (0x03 following two zero bytes) from the given range.
    public static byte[] unescapeRbsp(byte[] data, int start, int end) {
        // An empty, reversed or out-of-bounds range gives an empty array rather than an exception.
        if (start >= end || start < 0 || end > data.length) {
            return new byte[0];
        }
        byte[] output = new byte[end - start];
        int zeroCount = 0;
        int outLength = 0;
        for (int index = start; index < end; index++) {
            int value = data[index] & 255;
            // An 0x03 is dropped only after two zero bytes. For example, 00 00 03 01 becomes 00 00
            // 01. The count of zeros starts again after a dropped byte, so 00 00 03 03 keeps the
            // second 03.
            if (zeroCount < 2 || value != 3) {
                output[outLength] = data[index];
                outLength++;
                zeroCount = value == 0 ? zeroCount + 1 : 0;
            } else {
                zeroCount = 0;
            }
        }
        return Arrays.copyOf(output, outLength);
    }
}
