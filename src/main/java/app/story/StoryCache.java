/*
 * Keeps the app-wide story list as groups of stories held in a static store, so every caller
 * shares the same data whatever instance it holds. addStory files each story under the group with
 * the matching group id and replaces any story with the same id. setStories rebuilds the whole
 * store from a list and then asks the toolbar to refresh. sortAndFilter should then run to drop
 * excluded groups, mark seen stories from stored ids, and order the groups unviewed first, then
 * viewed, with each group's stories sorted as well.
 */
package app.story;

import com.mobile.eris.model.BookingSummary;
import com.mobile.eris.model.Order;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.base2.PrefsManager;
import app.base2.StoryPrefs;
import app.storage.ImageLoader;
import app.util.CrashReporter;

public final class StoryCache {
    public static final StoryListeners store = new StoryListeners();
    public static StoryCache instance;

    /**
     * Each call replaces the group's owner object with the story's, so the last added story
     * decides it. A replaced story is removed and re-added, which moves it to the end of its
     * group.
     */
    public static void addStory(Order story) {
        StoryGroup group = null;

        // The list stays null until the first story arrives.
        if (store.listeners == null)
            store.listeners = new CopyOnWriteArrayList<>();

        for (StoryGroup query : store.listeners) {
            if (query.group.getId().equals(story.getGroupId())) {
                group = query;
                break;
            }
        }

        if (group == null) {
            group = new StoryGroup();
            group.stories = new CopyOnWriteArrayList<>();

            store.listeners.add(group);
        }

        group.group = story.getGroup();

        Order target = null;

        for (Order query : group.stories) {
            if (query.getId().equals(story.getId())) {
                target = query;
                break;
            }
        }

        if (target != null)
            group.stories.remove(target);

        group.stories.add(story);
    }

    /**
     * The instance is created on first call; the cached groups themselves live in the static
     * store, not in this object.
     */
    public static StoryCache getInstance() {
        if (instance == null) {
            instance = new StoryCache();
        }

        return instance;
    }

    /** The groups, the list itself: later changes of the cache show in it. */
    public final CopyOnWriteArrayList getStories() {
        return store.listeners;
    }

    /** A group for the owner, with no stories yet. */
    public final StoryGroup newMicroStory(BookingSummary owner) {
        // The new group is not added to the store.
        StoryGroup group = new StoryGroup();
        group.group = owner;
        group.stories = new CopyOnWriteArrayList<>();
        return group;
    }

    public static boolean hasStories() {
        return store.listeners != null && store.listeners.size() > 0;
    }

    public static boolean removeStory(Long storyId) {
        boolean removed = false;
        Order targetStory = null;

        if (store.listeners == null)
            return false;

        // CopyOnWriteArrayList iterators work on a snapshot, so removing a group inside this loop
        // does not disturb the scan. A story id found in several groups is removed from each of
        // them.
        for (StoryGroup query : store.listeners) {
            targetStory = null;

            for (Order story : query.stories) {
                if (story.getId().equals(storyId)) {
                    targetStory = story;

                    break;
                }
            }

            if (targetStory != null) {
                query.stories.remove(targetStory);

                removed = true;

                // Every group this leaves empty is dropped, and scanning goes on.
                if (query.stories.size() == 0) {
                    store.listeners.remove(query);
                }
            }
        }

        return removed;
    }

    /**
     * The store is nulled first, so a null or empty list leaves hasStories false and getStories
     * returning null. The toolbar refresh is scheduled even then. A failure part way through, such
     * as an item that is not an Order, is reported and leaves the store partly filled.
     */
    public final synchronized void setStories(List stories) {
        try {
            store.listeners = null;

            if (stories != null && stories.size() > 0) {
                for (Object item : stories)
                    addStory((Order) item);
            }

            StoryToolbarController.getInstance().scheduleRefresh(true);
        }
        catch (Exception error) {
            CrashReporter.instance.reportSafely(error, true);
        }
    }

    public final synchronized void sortAndFilter() {
        if (store.listeners == null)
            return;

        List filter = new ArrayList();

        // Groups whose stories are all excluded are dropped
        for (StoryGroup group : store.listeners) {
            int count = 0;

            if (group.stories != null) {
                for (Order story : group.stories) {
                    if (ImageLoader.getInstance().isExcluded(story))
                        count ++;
                }
            }

            // A group is dropped when its excluded count equals its size: with 3 stories and 3
            // excluded it goes, with 2 excluded it stays. A null or empty group gives 0 == 0 and
            // is dropped too.
            if (count == (group.stories == null ? 0 : group.stories.size()))
                filter.add(group);
        }

        for (Object item : filter)
            store.listeners.remove((StoryGroup) item);

        for (StoryGroup group : store.listeners) {
            // The seen ids are reloaded from preferences for each story, and a story is marked
            // archived when its id is in that list.
            for (Order story : group.stories) {
                StoryPrefs storyPrefs = PrefsManager.getInstance().storyStore;
                Long storyId = story.getId();
                ArrayList seenStories = PrefsManager.seenStories;

                storyPrefs.loadIds(StoryPrefs.storageKey("STORY_SEEN"), seenStories);
                story.setArchived(seenStories.contains(storyId));

                // A single locked story is enough to mark its whole group as loaded.
                if (story.isLocked())
                    group.loaded = true;
            }
        }

        List sort = new ArrayList();
        List active = new ArrayList();

        for (StoryGroup item : store.listeners) {
            if (!item.allStoriesViewed())
                active.add(item);
        }

        // Groups with unviewed stories come first, sorted with comparator 0, followed by fully
        // viewed groups sorted with comparator 1.
        Collections.sort(active, new StoryComparator(0));

        for (StoryGroup item : store.listeners) {
            if (item.allStoriesViewed())
                sort.add(item);
        }

        Collections.sort(sort, new StoryComparator(1));

        for (Object item : sort)
            active.add((StoryGroup) item);

        // The same list object is refilled, so references already returned by getStories see the
        // new order.
        store.listeners.clear();
        store.listeners.addAll(active);

        filter = null;

        for (StoryGroup group : store.listeners) {
            if (group.stories == null || group.stories.size() == 0) {
                if (filter == null)
                    filter = new ArrayList();

                filter.add(group);

                continue;
            }

            List storyFilter = new ArrayList();

            storyFilter.addAll(group.stories);

            // Each group's stories are sorted in a copy and written back into the same list, so
            // existing references to group.stories see the new order.
            Collections.sort(storyFilter, new StoryComparator(2));

            group.stories.clear();
            group.stories.addAll(storyFilter);

            storyFilter.clear();
        }

        // Empty groups are collected during the loop above and removed afterwards.
        if (filter != null && filter.size() > 0) {
            for (Object item : filter)
                store.listeners.remove((StoryGroup) item);
        }
    }
}
