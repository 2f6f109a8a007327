package app.convert;

/** How a camera frame is converted to RGBA: its rows flipped, its colours swapped to BGR. */
public final class ConverterOptions {
    public final boolean flipVertical;
    public final boolean bgr;

    public ConverterOptions(boolean flipVertical, boolean bgr) {
        this.flipVertical = flipVertical;
        this.bgr = bgr;
    }
}
