package app.theme;

import android.content.Context;

import app.storage.ImageLoader;

import com.mobile.android.eris.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One theme the user can pick (ThemeActivity lists them), and the lookup of the picked one: its id
 * is stored under "default_theme_id", and every screen applies its style when it is created.
 */
public final class ThemeResolver {

    /**
     * The preferences the picked theme is stored in; made on first use.
     */
    public static ImageLoader preferences;

    private static final List THEMES = new ArrayList();

    static {
        THEMES.add(new ThemeResolver("AppTheme", R.style.AppTheme, R.drawable.theme_icon_light));
        THEMES.add(new ThemeResolver("AppTheme.Dark", R.style.AppTheme_Dark, R.drawable.theme_icon_dark));
    }

    public final String themeId;
    public final int styleResId;
    public final int iconResId;

    public ThemeResolver(String themeId, int styleResId, int iconResId) {
        this.themeId = themeId;
        this.styleResId = styleResId;
        this.iconResId = iconResId;
    }

    /**
     * The themes to choose from.
     */
    public static List getCurrentTheme() {
        return THEMES;
    }

    /**
     * The style of the stored theme; the first theme when none is stored or the stored one is gone.
     */
    public static int resolveTheme(Context context) {
        if (preferences == null) {
            preferences = new ImageLoader(context);
        }
        String themeId = preferences.getValue("default_theme_id");
        for (Object o : THEMES) {
            ThemeResolver theme = (ThemeResolver) o;
            if (theme.themeId.equals(themeId)) return theme.styleResId;
        }
        return ((ThemeResolver) THEMES.get(0)).styleResId;
    }
}
