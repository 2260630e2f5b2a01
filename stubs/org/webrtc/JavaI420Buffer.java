// Stand-in for WebRTC's JavaI420Buffer: the release of the byte buffer it allocated.
package org.webrtc;

import java.nio.ByteBuffer;

public class JavaI420Buffer {
    /** Frees the buffer: nothing is left to read in it. */
    public static void a(ByteBuffer buffer) {
        buffer.limit(0);
    }
}
