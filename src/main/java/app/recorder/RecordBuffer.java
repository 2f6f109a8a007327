package app.recorder;

/** One transcribed (and maybe translated) line of the transcript overlay. */
public final class RecordBuffer {
    public String text;

    public RecordBuffer(String text) {
        this.text = text;
    }
}
