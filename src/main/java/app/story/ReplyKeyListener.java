/*
 * Sends the reply field's text as a comment when Enter is pressed down, and consumes that event.
 * The matching key-up and all other keys return false, so the view handles them normally.
 */
package app.story;

import android.view.KeyEvent;
import android.view.View;

public final class ReplyKeyListener implements View.OnKeyListener {
    public final StoryPagerAdapter holder;
    public final StoryViewHolder viewHolder;

    public ReplyKeyListener(StoryPagerAdapter holder, StoryViewHolder viewHolder) {
        this.holder = holder;
        this.viewHolder = viewHolder;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            holder.storyActivity.sendComment(viewHolder.replyInput, null);

            return true;
        }

        return false;
    }
}
