/*
 * Pairs a summary with its stories, held in a copy-on-write list. Iteration here therefore walks a
 * snapshot, even if another thread changes the list meanwhile.
 */
package app.story;

import com.mobile.eris.model.BookingSummary;
import com.mobile.eris.model.Order;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StoryGroup {
    public boolean loaded;
    public BookingSummary group;
    public CopyOnWriteArrayList<Order> stories;

    /**
     * Counts archived stories and compares that count with the total. A null or empty list gives 0
     * == 0, so it counts as all viewed.
     */
    public final boolean allStoriesViewed() {
        int storyCount = this.stories != null ? this.stories.size() : 0;
        int viewedCount = 0;
        if (this.stories != null) {
            Iterator storyIterator = this.stories.iterator();
            while (storyIterator.hasNext()) {
                if (((Order) storyIterator.next()).isArchived()) {
                    viewedCount++;
                }
            }
        }
        return storyCount == viewedCount;
    }

    /**
     * Takes each story's end time, falling back to its start time, and keeps the greatest. It
     * returns null for a null or empty list.
     */
    public final Timestamp latestTimestamp() {
        Timestamp latestTime = null;
        if (this.stories != null) {
            for (Order story : this.stories) {
                Timestamp storyTime = story.getEndTime();
                if (storyTime == null) {
                    storyTime = story.getStartTime();
                }
                if (latestTime == null || latestTime.compareTo(storyTime) < 0) {
                    latestTime = storyTime;
                }
            }
        }
        return latestTime;
    }
}
