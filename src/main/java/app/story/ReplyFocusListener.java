/*
 * Pauses story playback when the reply field gains focus; losing focus does nothing. A null
 * controller or any failure while pausing is reported rather than thrown.
 */
package app.story;

import android.view.View;

import app.util.CrashReporter;

public final class ReplyFocusListener implements View.OnFocusChangeListener {
    public final StoryPagerAdapter holder;

    public ReplyFocusListener(StoryPagerAdapter holder) {
        this.holder = holder;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            try {
                holder.storyActivity.storyController.pause();
            }
            catch (Exception error) {
                CrashReporter.instance.reportSafely(error, true);
            }
        }
    }
}
