package config;

import app.mediaedit.EditSettings;

/**
 * The settings of the media being made that the story picker opens with (set by the one who
 * opens it).
 */
public final class AppState {
    public static EditSettings appScope;
}
