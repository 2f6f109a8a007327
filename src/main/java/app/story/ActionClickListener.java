/*
 * Maps a fixed action code, set once at construction, to a call on the story activity reached
 * through the adapter. Codes 0 and 3 call showViewers(2), code 4 calls showViewers(1), and code 1
 * and any unlisted code call showViewers(0). Code 2 forwards the current story and then pauses
 * playback.
 */
package app.story;

import android.view.View;

import app.util.CrashReporter;

public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final StoryPagerAdapter holder;

    public ActionClickListener(StoryPagerAdapter holder, int action) {
        this.action = action;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:{
                holder.storyActivity.showViewers(2);

                break;
            }
            case 1:{
                holder.storyActivity.showViewers(0);

                break;
            }
            case 2:{
                try {
                    // If forwardStory throws, the pause below is skipped and the error is only
                    // reported.
                    holder.storyActivity.forwardStory();

                    StoryPreview controller = holder.storyActivity.storyController;

                    // The controller can be null, in which case forwarding still happens without a
                    // pause.
                    if (controller != null)
                        controller.pause();
                }
                catch (Exception error) {
                    CrashReporter.instance.reportSafely(error, true);
                }

                break;
            }
            case 3:{
                holder.storyActivity.showViewers(2);

                break;
            }
            case 4:{
                holder.storyActivity.showViewers(1);

                break;
            }
            default:{
                holder.storyActivity.showViewers(0);
            }
        }
    }
}
