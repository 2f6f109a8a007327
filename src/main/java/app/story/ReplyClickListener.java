/*
 * Handles taps on a story page's reply row, with the behaviour chosen by a fixed action code. Code
 * 0 either sends a reaction at once or opens the reaction picker above the tapped icon. Code 1
 * brings up the soft keyboard for the reply field. Any other code sends the reply field's text as
 * a comment. The first two paths report failures instead of throwing.
 */
package app.story;

import android.graphics.Point;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.mobile.eris.activity.StoryActivity;
import com.mobile.eris.activity.StoryCallbackListener;

import app.ui.ReactionEmojiDialog;
import app.util.CrashReporter;
import app.util.AppGlobals.ViewUtils;

public final class ReplyClickListener implements View.OnClickListener {
    public final int action;
    public final StoryPagerAdapter holder;
    public final StoryViewHolder view;

    public ReplyClickListener(StoryPagerAdapter holder, StoryViewHolder view, int action) {
        this.action = action;
        this.holder = holder;
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:{
                StoryActivity activity = holder.storyActivity;
                // the like icon, which updateLikeIcon tags "voted" (likeButton is the comment send view)
                View likeButton = this.view.replyButton;

                try {
                    // A tagged button sends the reaction directly, otherwise the picker opens above it
                    if (likeButton.getTag() != null) {
                        // After sending, the like icon of the page the adapter finds is refreshed
                        // with false.
                        activity.sendAction(1, null, null, null);

                        StoryPagerAdapter adapter = activity.pagerAdapter;
                        adapter.updateLikeIcon(adapter.findPageHolder(), false);
                    }
                    else {
                        // The picker is created once and kept on the activity, so later taps reuse
                        // the same dialog.
                        if (activity.reactionDialog == null)
                            activity.reactionDialog = new ReactionEmojiDialog(activity);

                        // The dialog top is 300dp above the icon but never above mid-screen. For
                        // example, with a screen height of 2000px, an icon at y=1500 and 300dp
                        // equal to 900px, top is 600, which is below 1000, so dialogTop becomes
                        // 1000 and the height is 500.
                        Point screenSize = ViewUtils.getScreenSize(activity);
                        Point location = ViewUtils.getLocationOnScreen(likeButton);
                        int top = location.y - ViewUtils.dpToPx(activity, 300);
                        int screenHeight = screenSize.y;
                        int dialogTop = top < screenHeight / 2 ? screenHeight / 2 : top;
                        int dialogHeight = location.y - dialogTop;

                        activity.reactionDialog.show(location.x, dialogTop, dialogHeight, 3, null, new StoryCallbackListener(activity, 1));
                    }
                }
                catch (Exception error) {
                    CrashReporter.instance.reportSafely(error, true);
                }

                break;
            }
            case 1:{
                // showSoftInput is called with no flags; a failed service lookup or cast is
                // reported and does not crash.
                try {
                    ((InputMethodManager) holder.storyActivity.getSystemService("input_method")).showSoftInput(this.view.replyInput, 0);
                }
                catch (Exception error) {
                    CrashReporter.instance.reportSafely(error, true);
                }

                break;
            }
            default:{
                // Unlike the other codes, this path has no try block, so its errors reach the
                // caller.
                holder.storyActivity.sendComment(this.view.replyInput, null);
            }
        }
    }
}
