package app.data;

/**
 * The content filter settings in force; teen is whether the filter for teenagers is on.
 */
public final class FilterSettings {
    public static final FilterSettings current = new FilterSettings();

    public boolean teen;
}
