package app.pelritec.video;

import java.util.ArrayDeque;

/**
 * Holds at most capacity items. All methods lock this instance.
 */
public final class BoundedFrameQueue {
    public boolean cleared;
    public boolean closed;
    public final int capacity;
    public final ArrayDeque items;

    public BoundedFrameQueue(int capacity) {
        this.capacity = capacity;
        this.items = new ArrayDeque(capacity);
        // Capacity must be 1 to 8. Anything else throws after the fields are set.
        if (1 <= capacity && capacity < 9) {
            return;
        }
        throw new IllegalArgumentException("Failed requirement.");
    }

    /**
     * Calling close again does nothing. It also sets cleared, as drain does.
     */
    public final synchronized void close() {
        try {
            if (this.closed) {
                return;
            }
            this.closed = true;
            this.cleared = true;
            this.items.clear();
        } catch (Throwable th) {
            throw th;
        }
    }

    public final synchronized int size() {
        int size;
        try {
            size = this.items.size();
        } catch (Throwable th) {
            throw th;
        }
        return size;
    }

    /**
     * Returns how many items were discarded. After close it returns 0 and leaves cleared alone.
     */
    public final synchronized int drain() {
        int size;
        try {
            if (this.closed) {
                return 0;
            }
            this.cleared = true;
            size = this.items.size();
            this.items.clear();
        } catch (Throwable th) {
            throw th;
        }
        return size;
    }
}
