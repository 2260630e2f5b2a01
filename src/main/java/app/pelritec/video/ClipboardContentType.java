package app.pelritec.video;

/**
 * ClipboardHandler switches on ordinal, so this order must stay as it is.
 */
public enum ClipboardContentType {
    TEXT,
    IMAGE,
    UNSUPPORTED,
    EMPTY
}
