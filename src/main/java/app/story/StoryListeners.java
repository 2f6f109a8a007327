/*
 * Holds a copy-on-write list of story groups and nothing else.
 */
package app.story;

import java.util.concurrent.CopyOnWriteArrayList;

public final class StoryListeners {

    public CopyOnWriteArrayList<StoryGroup> listeners;

}
