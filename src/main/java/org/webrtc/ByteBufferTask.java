/*
 * Wraps a ByteBuffer in a Runnable so it can be handed on and run later: run() passes the buffer
 * to JavaI420Buffer.a for kind 0 and to YuvConverter.a for any other kind.
 */
package org.webrtc;

import java.nio.ByteBuffer;

public final class ByteBufferTask implements Runnable {
    // Selects which deferred call run() performs.
    public final int kind;
    public final ByteBuffer buffer;

    public ByteBufferTask(ByteBuffer buffer, int kind) {
        this.kind = kind;
        this.buffer = buffer;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                JavaI420Buffer.a(buffer);
                break;
            default:
                YuvConverter.a(buffer);
                break;
        }
    }
}
