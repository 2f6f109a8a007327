/*
 * Work posted for a StoryUploader. Mode 0 loads the current story's preview image, and any other
 * mode shows the progress view.
 */
package app.telbelor.edit;

import app.call.ActionDispatcher;
import app.ui.CallbackDispatcher;
import app.util.CrashReporter;

import android.view.View;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.ImageLoader;

public final class ViewTask implements Runnable {

    public final StoryUploader owner;
    public final int mode;

    public ViewTask(StoryUploader owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                try {
                    final StoryItem storyItem = (StoryItem) owner.stories.get(owner.index);
                    Long id = (Long) owner.previewImage.getTag(R.id.story_preview_img);
                    // Reloads when the owner is busy, the preview has no id tag, or the tag
                    // differs from the current story's id. Otherwise only showPlaceholder runs.
                    if (owner.busy || id == null || !id.equals(storyItem.id)) {
                        owner.previewImage.setListened(false);

                        if (storyItem.url != null) {
                            owner.previewImage.setImageChangeListener(
                                    new ActionDispatcher(this, 10, storyItem, false));
                            // Loads the story URL together with a second URL built from the id and
                            // listened flag. Image changes go to ActionDispatcher mode 10 and the
                            // load result to CallbackDispatcher mode 8.
                            ImageLoader.getInstance().loadStoryImage(owner.previewImage,
                                    storyItem.url, StoryUploader.buildStoryUrl(storyItem.id, storyItem.listened),
                                    new CallbackDispatcher(this, 8));
                        } else owner.showPlaceholder();
                    } else owner.showPlaceholder();
                } catch (Exception exception) {
                    // Any failure, such as an out-of-range index or a non-Long tag, falls back to
                    // the placeholder before being reported.
                    owner.showPlaceholder();
                    CrashReporter.instance.reportSafely(exception, true);
                }
                break;
            default:
                try {
                    owner.progressView.setVisibility(View.VISIBLE);
                } catch (Exception exception) {
                    CrashReporter.instance.reportSafely(exception, true);
                }
                break;
        }
    }
}
