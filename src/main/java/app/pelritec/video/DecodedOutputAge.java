/*
 * Immutable value holding an age in microseconds and two flags, late and display, with value
 * equality over all three fields.
 */
package app.pelritec.video;

public final class DecodedOutputAge {
    public final long ageUs;
    public final boolean isLate;
    public final boolean display;

    public DecodedOutputAge(long ageUs, boolean isLate, boolean display) {
        this.ageUs = ageUs; this.isLate = isLate; this.display = display;
    }
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DecodedOutputAge)) {
            return false;
        }
        if (this.ageUs != ((DecodedOutputAge) o).ageUs) return false;
        if (isLate != ((DecodedOutputAge) o).isLate) return false;
        return display == ((DecodedOutputAge) o).display;
    }
    /**
     * Combines the three field hashes with the multiply-by-31 scheme, so equal instances hash
     * alike.
     */
    public int hashCode() {
        return ((Long.hashCode(ageUs)) * 31 + Boolean.hashCode(isLate)) * 31 + Boolean.hashCode(display);
    }
    public String toString() {
        return "DecodedOutputAge(ageUs=" + ageUs + ", isLate=" + isLate + ", display=" + display + ")";
    }
}
