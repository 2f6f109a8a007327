/*
 * Reads and writes story marks and story, notification and filter settings in the PrefsManager's
 * shared store. Id lists are kept as comma-separated strings: loadIds parses them into a list and
 * saveIds writes them back, capped at 500, with callers putting new ids at the front. Boolean
 * settings are stored as "true" or "false" strings, and each getter picks its own default when a
 * value is missing.
 */
package app.base2;

import app.util.AppUtils;
import app.facefilter.FilterType;
import helpers.ValueUtils;

import java.util.ArrayList;
import java.util.Iterator;

public final class StoryPrefs {
    public final PrefsManager manager;
    
    public StoryPrefs(final PrefsManager manager) {
        this.manager = manager;
    }
    
    public static float getCropLevel() {
        // The value is stored as a whole percent, so 75 gives 0.75f; with no numeric value the
        // server default is used, which needs the settings to be loaded.
        final Integer beautyParam = PrefsManager.getInstance().filterStore.getBeautyParam("CROP_LEVEL");
        if (beautyParam != null) {
            return beautyParam / 100.0f;
        }
        return AppSession.session.settings.getDeviceInfo().getDefaultCropLevel();
    }
    
    // Key scoped to the current user's id
    public static String storageKey(final String s) {
        return ValueUtils.newBuilderPair(s, "_").append(AppSession.session.account.getUserId()).toString();
    }
    
    public void markStorySeen(final Long n) {
        // This is the shared static cache, so a seen mark is visible to every StoryPrefs at once.
        final ArrayList<Long> list = (ArrayList<Long>)PrefsManager.seenStories;
        this.loadIds(storageKey("STORY_SEEN"), list);
        // A repeated id is neither added nor saved again; a new id goes to the front, so the
        // oldest ids sit at the end where saveIds trims them.
        if (!list.contains(n)) {
            list.add(0, n);
            this.saveIds(storageKey("STORY_SEEN"), list);
        }
    }
    
    public void loadIds(final String s, final ArrayList<Long> list) {
        // A non-empty list is left as it is, which makes this a one-time load for the shared
        // cache.
        if (list.isEmpty()) {
            final String string = this.manager.prefs.getString(s);
            if (!AppUtils.isEmpty(string)) {
                final String[] split = string.split(",");
                for (int length = split.length, i = 0; i < length; ++i) {
                    // "12,7" becomes [12, 7]; an entry that is not a number throws
                    // NumberFormatException.
                    list.add(Long.parseLong(split[i]));
                }
            }
        }
    }
    
    public Integer getBeautyParam(final String s) {
        final String string = this.manager.prefs.getString("BEAUTY_PARAM_".concat(s));
        // A missing or non-numeric value gives null, which callers use to fall back to their own
        // default.
        if (AppUtils.isNumeric(string)) {
            return Integer.parseInt(string);
        }
        return null;
    }
    
    public int getFilterValue(final FilterType filterType, final int n, final int n2) {
        final String string = this.manager.prefs.getString("FF_" + filterType.name() + androidx.datastore.preferences.protobuf.a_2.D(n));
        int int1 = -1;
        if (!AppUtils.isEmpty(string)) {
            int1 = Integer.parseInt(string);
        }
        // An absent or negative stored value gives the default n2; a non-numeric one makes
        // parseInt throw.
        if (int1 < 0) {
            return n2;
        }
        return int1;
    }
    
    public boolean hasActivePostedStory() {
        // Only the exact string "true" counts, so a missing value means false.
        return "true".equals(this.manager.prefs.getString(storageKey("HAS_ACTIVE_POSTED_STORY")));
    }
    
    public boolean hasPostedStory() {
        return "true".equals(this.manager.prefs.getString(storageKey("HAS_POSTED_STORY")));
    }
    
    public boolean isNotifyInvitations() {
        // Unlike the has-methods, a missing value means enabled; only an explicit "false" disables
        // it.
        return !"false".equals(this.manager.prefs.getString("NOTIFY_INVITATIONS"));
    }
    
    public boolean isNotifyStories() {
        return !"false".equals(this.manager.prefs.getString("NOTIFY_STORIES"));
    }
    
    public boolean isShowMyStoryVisits() {
        return !"false".equals(this.manager.prefs.getString(storageKey("STORY_SHOW_MYSTORY_VISITS")));
    }
    
    public boolean isShowStories() {
        return !"false".equals(this.manager.prefs.getString("STORY_SHOW_STORIES"));
    }
    
    // The story viewer's settings and marks (stories part).
    public boolean isStorySeen(final Long id) {
        // Reads through the shared cache, unlike isStoryReacted, which parses the stored string on
        // every call.
        this.loadIds(storageKey("STORY_SEEN"), (ArrayList<Long>) PrefsManager.seenStories);
        return PrefsManager.seenStories.contains(id);
    }

    public boolean isStoryReacted(final Long id) {
        final ArrayList<Long> list = new ArrayList<Long>();
        this.loadIds(storageKey("STORY_REACTED"), list);
        return list.contains(id);
    }

    /** Marks the story reacted to, or unmarks it when the reaction was taken back. */
    public void reactToStory(final Long id, final boolean removed) {
        final ArrayList<Long> list = new ArrayList<Long>();
        this.loadIds(storageKey("STORY_REACTED"), list);
        // Because id is a Long, this is remove(Object), which drops the existing entry so that the
        // re-add below leaves no duplicate; a primitive long would remove by index instead.
        list.remove(id);
        if (!removed) {
            list.add(0, id);
        }
        // An empty list is stored as "", which clears the entry; saveIds would skip an empty list
        // and leave the old value.
        this.manager.prefs.store(storageKey("STORY_REACTED"), list.isEmpty() ? "" : android.text.TextUtils.join(",", list));
    }

    /** Stories show in the main screen's strip unless the user hid them. */
    public boolean isEnabled() {
        return isShowStories();
    }

    public boolean getHideStories() {
        return isShowStories();
    }

    public boolean getStealthMode() {
        // Stealth mode is on only when STORY_SHOW_MYSTORY_VISITS is stored as "false" for this
        // user.
        return !isShowMyStoryVisits();
    }

    /** Stealth mode (watching unseen) is for VIP members. */
    public boolean canUseStealthMode() {
        return AppSession.session.account.isVip();
    }

    public void saveIds(final String s, final ArrayList<Long> list) {
        // An empty list writes nothing, so the stored value stays as it was.
        if (!list.isEmpty()) {
            // Keep only the first 500 ids
            if (list.size() > 500) {
                final ArrayList<Long> excess = new ArrayList<Long>();
                // With 503 ids, indexes 500 to 502 are collected and then removed by value; with
                // unique ids, exactly that tail goes, leaving 500.
                for (int i = 500; i < list.size(); ++i) {
                    excess.add(list.get(i));
                }
                final Iterator<Long> iterator = excess.iterator();
                while (iterator.hasNext()) {
                    list.remove(iterator.next());
                }
            }
            final StringBuilder sb = new StringBuilder();
            final Iterator<Long> iterator2 = list.iterator();
            while (iterator2.hasNext()) {
                sb.append(iterator2.next() + ",");
            }
            // Drops the trailing comma, so [5, 3] is stored as "5,3".
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            this.manager.prefs.store(s, sb.toString());
        }
    }
}
