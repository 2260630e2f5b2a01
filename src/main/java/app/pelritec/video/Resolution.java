/*
 * Value type for a width and height. equals and hashCode use only those two fields, so equal sizes
 * work as the same map key.
 */
package app.pelritec.video;

/**
 * A picture size in pixels, compared by value.
 */
public final class Resolution {
    public final int width;
    public final int height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Resolution && ((Resolution) obj).width == width && ((Resolution) obj).height == height;
    }

    @Override
    public int hashCode() {
        // Equal sizes always hash alike; 1920x1080 hashes to 1920*31 + 1080 = 60600.
        return width * 31 + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
