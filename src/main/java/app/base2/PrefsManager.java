/*
 * Holds one lazily built preference set. getInstance creates the ImageLoader store once, along
 * with three StoryPrefs views that all read and write that store through this manager. The static
 * lists live as long as the process and are shared by every StoryPrefs; seenStories serves as an
 * in-memory cache of seen story ids.
 */
package app.base2;

import app.storage.ImageLoader;
import app.util.CrashReporter;

import java.util.ArrayList;

public final class PrefsManager {
    public static PrefsManager instance;
    public static final ArrayList seenStories;
    public static final ArrayList storyBuffer;
    public ImageLoader prefs;
    public StoryPrefs storyStore;
    public StoryPrefs beautyStore;
    public StoryPrefs filterStore;
    
    static {
        seenStories = new ArrayList();
        storyBuffer = new ArrayList();
    }
    
    public static PrefsManager getInstance() {
        // Later calls get the same instance and the same store.
        if (PrefsManager.instance == null) {
            final PrefsManager instance = new PrefsManager();
            instance.prefs = new ImageLoader(4);
            instance.storyStore = new StoryPrefs(instance);
            instance.beautyStore = new StoryPrefs(instance);
            instance.filterStore = new StoryPrefs(instance);
            PrefsManager.instance = instance;
        }
        return PrefsManager.instance;
    }
    
    /** The beauty filter switch of the photo upload (EffectsHelper kind 11 writes BEAUTY_FILTER); off until set. */
    public final boolean isBeautyFilterEnabled() {
        // Only the exact string "true" turns it on; a null from a failed read counts as off.
        return "true".equals(getString("BEAUTY_FILTER"));
    }

    /**
     * A read failure is reported and turned into null, so callers must treat null as unset.
     */
    public final String getString(final String s) {
        try {
            return this.prefs.getString(s);
        }
        catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, false);
            return null;
        }
    }
}
