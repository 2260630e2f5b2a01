/*
 * Holds one decoder picked for a codec: the codec key, its MIME type, a decoder name and two
 * capability flags, as an immutable value with field-by-field equality, hashing and a readable
 * toString.
 */
package app.pelritec.video;

import kotlin.jvm.internal.Intrinsics;

public final class DecoderChoice {
    public final String codec;
    public final String mime;
    public final String name;
    public final boolean hardwareAccelerated;
    public final boolean adaptivePlayback;

    /**
     * Only codec and mime are checked; Intrinsics.checkNotNullParameter throws when either is
     * null, while name is stored as given.
     */
    public DecoderChoice(String codec, String mime, String name, boolean hardwareAccelerated, boolean adaptivePlayback) {
        Intrinsics.checkNotNullParameter(codec, "codec");
        Intrinsics.checkNotNullParameter(mime, "mime");
        this.codec = codec;
        this.mime = mime;
        this.name = name;
        this.hardwareAccelerated = hardwareAccelerated;
        this.adaptivePlayback = adaptivePlayback;
    }

    /**
     * The strings are compared with Intrinsics.areEqual, which treats two nulls as equal; the two
     * flags are compared directly.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DecoderChoice)) {
            return false;
        }
        DecoderChoice decoderChoice = (DecoderChoice) obj;
        return Intrinsics.areEqual(this.codec, decoderChoice.codec) && Intrinsics.areEqual(this.mime, decoderChoice.mime) && Intrinsics.areEqual(this.name, decoderChoice.name) && this.hardwareAccelerated == decoderChoice.hardwareAccelerated && this.adaptivePlayback == decoderChoice.adaptivePlayback;
    }

    /**
     * Folds the five fields in declaration order with the multiply-by-31 scheme, so choices that
     * are equal under equals give equal hashes.
     */
    @Override
    public final int hashCode() {
        int hashCode = this.codec.hashCode() * 31;
        int withMime = (this.mime.hashCode() + hashCode) * 31;
        int withName = (this.name.hashCode() + withMime) * 31;
        int withHardware = (Boolean.hashCode(this.hardwareAccelerated) + withName) * 31;
        return Boolean.hashCode(this.adaptivePlayback) + withHardware;
    }

    @Override
    public final String toString() {
        return "DecoderChoice(codec=" + this.codec + ", mime=" + this.mime + ", name=" + this.name + ", hardwareAccelerated=" + this.hardwareAccelerated + ", adaptivePlayback=" + this.adaptivePlayback + ")";
    }
}
