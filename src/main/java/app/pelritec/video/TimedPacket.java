package app.pelritec.video;

/**
 * Immutable pair of a microsecond timestamp and a flag; it keeps reference equality.
 */
public final class TimedPacket {
    public final long timeUs;
    public final boolean flagged;

    public TimedPacket(long timeUs, boolean flagged) { this.timeUs = timeUs; this.flagged = flagged; }
}
