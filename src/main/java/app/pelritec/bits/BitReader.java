/*
 * Reads bits from a byte array most significant first, tracking a public bitPosition that every
 * read advances. The Exp-Golomb readers build on readBit and readBits. A plain read that would run
 * past the end answers null and leaves the position unchanged. readUnsigned, however, may already
 * have consumed its prefix bits when it fails.
 */
package app.pelritec.bits;

/**
 * Reads a parameter set's RBSP bit by bit, most significant bit first. Every read answers null
 * (skipBits false) once the data runs out.
 */
public final class BitReader {
    public final byte[] data;
    public int bitPosition;

    public BitReader(byte[] data) {
        this.data = data;
    }

    /** The next n bits (0 to 63) as an unsigned value. */
    public Long readBits(int n) {
        // Uses long arithmetic so that data.length * 8 cannot overflow. For example, 2 bytes hold
        // 16 bits, so at bitPosition 10 at most 6 more can be read.
        if (n < 0 || n > 63 || (long) data.length * 8L - bitPosition < n) {
            return null;
        }
        long value = 0L;
        for (int i = 0; i < n; i++, bitPosition++) {
            // bitPosition >>> 3 picks the byte, and 7 - (bitPosition & 7) picks the bit counted
            // from the top; position 10 is byte 1, shift 5.
            value = (value << 1) | ((data[bitPosition >>> 3] >>> (7 - (bitPosition & 7))) & 1);
        }
        return value;
    }

    public boolean skipBits(int n) {
        if (n < 0 || (long) data.length * 8L - bitPosition < n) {
            return false;
        }
        bitPosition += n;
        return true;
    }

    public Integer readBit() {
        Long bit = readBits(1);
        return bit == null ? null : bit.intValue();
    }

    /** ue(v): an Exp-Golomb code; values past Integer.MAX_VALUE answer null. */
    public Integer readUnsigned() {
        int leadingZeros = 0;
        while (true) {
            Integer bit = readBit();
            // The read stops once more than 31 leading zeros have been counted, since such a
            // prefix cannot give a value that fits an int.
            if (bit == null || leadingZeros > 31) {
                return null;
            }
            if (bit == 1) {
                break;
            }
            leadingZeros++;
        }
        Long suffix = readBits(leadingZeros);
        if (suffix == null) {
            return null;
        }
        // Worked example: bits 00101 give 2 leading zeros and suffix 01 = 1, so value = (1<<2) - 1
        // + 1 = 4.
        long value = (1L << leadingZeros) - 1L + suffix;
        return value > Integer.MAX_VALUE ? null : (int) value;
    }

    /** se(v): 1, 2, 3, 4 ... map to 1, -1, 2, -2 ... */
    public Integer readSigned() {
        Integer code = readUnsigned();
        if (code == null) {
            return null;
        }
        // code + 1 is computed in long to avoid overflow at Integer.MAX_VALUE. Code 3 gives
        // magnitude 2 and, being odd, +2; code 4 gives magnitude 2 and -2.
        int magnitude = (int) ((code + 1L) / 2L);
        return (code & 1) == 1 ? magnitude : -magnitude;
    }
}
