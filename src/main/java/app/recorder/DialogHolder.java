/*
 * Plain state holder: CallRecorder reads and writes recognizer and active directly, and each
 * setter only stores its flag; visible starts true, the other flags false.
 */
package app.recorder;

/** The transcript overlay's speech recognizer and its state. */
public final class DialogHolder {
    public Object recognizer;
    public boolean active;
    public boolean cancelled;
    public boolean shown;
    public boolean visible = true;

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
