/*
 * Value class with final fields: nullable dimensions and three presence flags named for VPS, SPS
 * and PPS, with equality and hashing over all four fields.
 */
package app.pelritec.video;

import java.util.Objects;

public final class ParameterSetInspection {
    public final Resolution dimensions;
    public final boolean hasPps;
    public final boolean hasSps;
    public final boolean hasVps;

    public ParameterSetInspection(Resolution dimensions, boolean hasVps, boolean hasSps, boolean hasPps) {
        this.dimensions = dimensions;
        this.hasVps = hasVps;
        this.hasSps = hasSps;
        this.hasPps = hasPps;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ParameterSetInspection)) {
            return false;
        }
        ParameterSetInspection that = (ParameterSetInspection) obj;
        if (!Objects.equals(this.dimensions, that.dimensions)) {
            return false;
        }
        if (this.hasVps != that.hasVps) {
            return false;
        }
        if (this.hasSps != that.hasSps) {
            return false;
        }
        if (this.hasPps != that.hasPps) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds dimensions, hasVps, hasSps and hasPps in that order with multiplier 31, and null
        // dimensions count as 0. For example, null dimensions with all flags false give 1237 +
        // (1237 + 1237 * 31) * 31 = 1228341, since Boolean.hashCode(false) is 1237.
        return Boolean.hashCode(this.hasPps) + ((Boolean.hashCode(this.hasSps) + ((Boolean.hashCode(this.hasVps) + ((this.dimensions == null ? 0 : this.dimensions.hashCode()) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "ParameterSetInspection(dimensions=" + this.dimensions + ", hasVps=" + this.hasVps + ", hasSps=" + this.hasSps + ", hasPps=" + this.hasPps + ")";
    }
}
