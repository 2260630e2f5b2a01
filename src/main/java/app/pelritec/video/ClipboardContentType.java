package app.pelritec.video;

/**
 * What the primary clip holds, as far as the clipboard channel is concerned.
 */
public enum ClipboardContentType {
    TEXT,
    IMAGE,
    UNSUPPORTED,
    EMPTY
}
