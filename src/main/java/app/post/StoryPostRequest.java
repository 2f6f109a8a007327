package app.post;

/**
 * One story being posted: its settings (a StoryDraft), its media (a ProcessTask), whether it is a
 * new story or an edited one, the main screen, the executor the post runs on and the progress
 * dialog of the upload. The upload's handler (MediaRequester) hands it to PostStoryTask.
 */
public final class StoryPostRequest {
    public Object draft;
    public Object process;
    public boolean isNew;
    public Object activity;
    public Object executor;
    public Object dialog;
}
