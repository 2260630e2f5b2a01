// Stand-in for WebRTC's YuvConverter: the release of the byte buffer of a converted frame.
package org.webrtc;

import java.nio.ByteBuffer;

public class YuvConverter {
    /** Frees the buffer: nothing is left to read in it. */
    public static void a(ByteBuffer buffer) {
        buffer.limit(0);
    }
}
