package app.pelritec.video;

import java.util.ArrayDeque;

/**
 * Holds at most capacity items. All methods lock this instance.
 */
public final class BoundedFrameQueue {
    public boolean suspended;
    public boolean closed;
    public final int capacity;
    public final ArrayDeque<byte[]> items;

    public BoundedFrameQueue(int capacity) {
        this.capacity = capacity;
        this.items = new ArrayDeque<>(capacity);
        // Capacity must be 1 to 8. Anything else throws after the fields are set.
        if (1 <= capacity && capacity < 9) {
            return;
        }
        throw new IllegalArgumentException("Failed requirement.");
    }

    /**
     * Calling close again does nothing. It also sets suspended, as drain does.
     */
    public final synchronized void close() {
        if (this.closed) {
            return;
        }
        this.closed = true;
        this.suspended = true;
        this.items.clear();
    }

    public final synchronized int size() {
        return this.items.size();
    }

    /**
     * Returns how many items were discarded. After close it returns 0 and leaves suspended alone.
     */
    public final synchronized int drain() {
        if (this.closed) {
            return 0;
        }
        this.suspended = true;
        int size = this.items.size();
        this.items.clear();
        return size;
    }
}
