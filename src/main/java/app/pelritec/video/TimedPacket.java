package app.pelritec.video;

/**
 * A unit inside the codec: when it was received, on the elapsedRealtimeNanos clock, and whether
 * its picture is to be presented. It keeps reference equality.
 */
public final class TimedPacket {
    public final long receivedAtNs;
    public final boolean shouldPresent;

    public TimedPacket(long receivedAtNs, boolean shouldPresent) { this.receivedAtNs = receivedAtNs; this.shouldPresent = shouldPresent; }
}
