/*
 * Used with AtomicLong.updateAndGet to raise a counter to a track's underrun count without ever
 * lowering it.
 */
package app.pelritec.video;

import java.util.function.LongUnaryOperator;

public final class UnderrunMaxOperator implements LongUnaryOperator {
    private final int underrunCount;

    public UnderrunMaxOperator(int underrunCount) { this.underrunCount = underrunCount; }

    public final long applyAsLong(long current) {
        return Math.max(current, this.underrunCount);
    }
}
