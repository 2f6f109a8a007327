/*
 * Handles taps on the story screen. Action 0 builds a StoryActions menu handler for the current
 * post once, then shows its menu while holding locks on the activity and its story controller. Any
 * other action toggles the sound.
 */
package com.mobile.eris.activity;

import android.view.View;
import android.widget.ImageView;

import app.storage.ImageLoader;
import app.story.StoryActions;
import app.story.StoryDraft;
import app.story.StoryShareDialog;
import app.util.CrashReporter;

import com.mobile.eris.model.Order;

public final class StoryActivityClickListener implements View.OnClickListener {

    public final StoryActivity storyActivity;
    /**
     * Selects the branch in onClick; only 0 has its own case, and every other value falls to
     * default.
     */
    public final int actionId;

    public StoryActivityClickListener(StoryActivity storyActivity, int actionId) {
        this.actionId = actionId;
        this.storyActivity = storyActivity;
    }

    public void onClick(View v) {

        // Action 0 opens the story menu; any other action toggles the sound.
        switch (actionId) {
            default: {
                try {
                    StoryActivity.toggleSound(storyActivity, storyActivity.soundIcon);
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                break;
            }
            case 0: {
                final ImageView storyIcon = storyActivity.menuIcon;

                // The activity is locked before the controller. Code elsewhere that takes both
                // locks must take them in this order, or the two paths can deadlock.
                synchronized (storyActivity) {

                    try {

                        synchronized (storyActivity.storyController) {

                            // The handler is built only on the first tap and cached in
                            // currentMedia. Later taps reuse it, with the post, draft and
                            // ownership captured on that first tap.
                            if (storyActivity.currentMedia == null) {

                                Order story = storyActivity.currentPost;

                                StoryProgressUpdater storyEditor = new StoryProgressUpdater(storyActivity);
                                StoryDraft draft = ImageLoader.getInstance().loadDraft(story);
                                StoryActions menuActionHandler = new StoryActions();

                                menuActionHandler.activity = storyActivity;
                                menuActionHandler.story = story;
                                menuActionHandler.storyEditor = storyEditor;

                                // Ownership is decided once here and passed on to the share
                                // dialog.
                                menuActionHandler.isOwner = ImageLoader.getInstance().isOwnedBy(story);

                                boolean isOwner = menuActionHandler.isOwner;

                                menuActionHandler.storyPicker = new StoryShareDialog(storyActivity, story, draft, isOwner, storyEditor);
                                storyActivity.currentMedia = menuActionHandler;
                            }

                            storyActivity.currentMedia.showStoryMenu(storyIcon, storyActivity.storyController, storyActivity.currentStory.group.toBooking(), storyActivity.isOwnStory);

                            // The controller refresh runs after the menu is shown, still under
                            // both locks.
                            storyActivity.storyController.refresh();
                        }

                    } catch (Exception e) {
                        CrashReporter.instance.report(e, true);
                    }
                }
            }
        }
    }

}
