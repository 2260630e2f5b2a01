// Stand-in for WebRTC's HardwareVideoEncoder: the return of an output buffer to the codec.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class HardwareVideoEncoder {
    public final List<Integer> releasedOutputBuffers = new ArrayList<>();

    /** Hands output buffer index back to the codec. */
    public static void a(HardwareVideoEncoder encoder, int index) {
        encoder.releasedOutputBuffers.add(index);
    }
}
