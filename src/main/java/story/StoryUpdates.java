package story;

/**
 * Whether the story content shown changed (a post was replaced while it was on screen); the story
 * viewer clears it when it loads or closes.
 */
public final class StoryUpdates {

    private static StoryUpdates instance;
    private boolean contentModified;

    public static synchronized StoryUpdates getInstance() {
        if (instance == null) {
            instance = new StoryUpdates();
        }
        return instance;
    }

    public void setContentModified(boolean contentModified) {
        this.contentModified = contentModified;
    }
}
