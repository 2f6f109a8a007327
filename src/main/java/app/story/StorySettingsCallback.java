/*
 * Stores one boolean preference taken from the first result value, with mode picking which. Mode 0
 * writes STORY_SHOW_MYSTORY_VISITS inverted to the story store. Mode 1 writes NOTIFY_STORIES to
 * the beauty store. Any other mode writes STORY_SHOW_STORIES and then schedules a toolbar refresh.
 * Values are saved as the strings true or false, and failures, including an empty result, are
 * reported instead of thrown.
 */
package app.story;

import app.base2.AsyncCallback;
import app.base2.PrefsManager;
import app.base2.StoryPrefs;
import app.util.CrashReporter;

public final class StorySettingsCallback implements AsyncCallback {
    public final int mode;

    public StorySettingsCallback(int i) {
    	this.mode = i;
    }

    @Override
    public final void onSuccesfull(Object... result) {
        switch (this.mode) {
            case 0:
                try {
                    StoryPrefs storyStore = PrefsManager.getInstance().storyStore;
                    // Parsing goes through toString, so a Boolean true, or the text true in any
                    // letter case, counts as true; anything else counts as false. A null result[0]
                    // throws and is reported.
                    boolean enabled = Boolean.valueOf(result[0].toString());
                    // Only this key passes through StoryPrefs.storageKey, and the value is
                    // inverted, so a result of true is stored as false.
                    storyStore.manager.prefs.putString(StoryPrefs.storageKey("STORY_SHOW_MYSTORY_VISITS"), String.valueOf(!enabled));
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
            case 1:
                try {
                    StoryPrefs beautyStore = PrefsManager.getInstance().beautyStore;
                    boolean enabled = Boolean.valueOf(result[0].toString());
                    beautyStore.manager.prefs.putString("NOTIFY_STORIES", String.valueOf(enabled));
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
            default:
                try {
                    StoryPrefs storyStore = PrefsManager.getInstance().storyStore;
                    boolean enabled = Boolean.valueOf(result[0].toString());
                    storyStore.manager.prefs.putString("STORY_SHOW_STORIES", String.valueOf(enabled));
                	// The refresh is requested after the write, once the new value is already
                	// stored.
                	StoryToolbarController.getInstance().scheduleRefresh(false);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
        }
    }

    @Override
    public final void onFailed(Object... reason) {
        switch (this.mode) {
        }
    }

    private final void trackEvent(Object... args) {
    	
    }

    private final void trackError(Object... error) {
    	
    }

    private final void trackStart(Object... params) {
    	
    }
}
