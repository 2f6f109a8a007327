package app.broadcast;

/** The colours of the broadcaster's text messages. */
public final class TextStylePanel {
    public final int kind;
    public Object broadcastState;
    public ColorOptions colorOptions;

    public TextStylePanel(int kind) {
        this.kind = kind;
    }
}
