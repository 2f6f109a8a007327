package app.ui;

/**
 * Text measures of the chat's message views: the height in dp that a line of text takes, which
 * HtmlImageGetter.resizeView counts per line.
 */
public final class TextMetrics {
    public static final int MultiplyTextPaddind = 45;

    private TextMetrics() {
    }
}
