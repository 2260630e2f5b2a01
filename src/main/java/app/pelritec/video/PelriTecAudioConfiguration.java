/*
 * Immutable settings for one audio start, compared by value: sample rate, channel count, samples
 * per frame and the packet-queue bound. AudioInitTask hands it to OpusPlayback.configure and
 * echoes its fields in the ready reply.
 */
package app.pelritec.video;

public final class PelriTecAudioConfiguration {
    public final int sampleRate;
    public final int channels;
    public final int frameSamples;
    public final int maxQueuedPackets;

    public PelriTecAudioConfiguration(int sampleRate, int channels, int frameSamples, int maxQueuedPackets) {
        this.sampleRate = sampleRate; this.channels = channels; this.frameSamples = frameSamples; this.maxQueuedPackets = maxQueuedPackets;
    }
    /**
     * Two configurations are equal only when all four integers match.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PelriTecAudioConfiguration)) {
            return false;
        }
        if (this.sampleRate != ((PelriTecAudioConfiguration) o).sampleRate) return false;
        if (channels != ((PelriTecAudioConfiguration) o).channels) return false;
        if (frameSamples != ((PelriTecAudioConfiguration) o).frameSamples) return false;
        return maxQueuedPackets == ((PelriTecAudioConfiguration) o).maxQueuedPackets;
    }
    /**
     * Folds the four field hashes with multiplier 31, consistent with equals.
     */
    public int hashCode() {
        return (((Integer.hashCode(sampleRate)) * 31 + Integer.hashCode(channels)) * 31 + Integer.hashCode(frameSamples)) * 31 + Integer.hashCode(maxQueuedPackets);
    }
    public String toString() {
        return "PelriTecAudioConfiguration(sampleRate=" + sampleRate + ", channels=" + channels + ", frameSamples=" + frameSamples + ", maxQueuedPackets=" + maxQueuedPackets + ")";
    }
}
