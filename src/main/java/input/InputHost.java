package input;

/** The activity that remote mouse and keyboard input is forwarded from. */
public interface InputHost {
}
