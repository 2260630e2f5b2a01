/*
 * Comparator for sorting decoder choices. It returns 0 when both flags match, so a stable sort
 * such as List.sort keeps equal candidates in their original order.
 */
package ranking;

import app.pelritec.video.DecoderChoice;

import java.util.Comparator;

/**
 * Orders decoder candidates best first: hardware-accelerated before software, then adaptive
 * playback (resolution changes without a new codec) before none. Ties keep the platform's order.
 */
public final class DecoderPriority implements Comparator<DecoderChoice> {
    @Override
    public int compare(DecoderChoice a, DecoderChoice b) {
        // The hardware flag decides first, so a software decoder with adaptive playback still
        // ranks below a hardware one without it.
        if (a.hardwareAccelerated != b.hardwareAccelerated) {
            return a.hardwareAccelerated ? -1 : 1;
        }
        if (a.adaptivePlayback != b.adaptivePlayback) {
            return a.adaptivePlayback ? -1 : 1;
        }
        return 0;
    }
}
