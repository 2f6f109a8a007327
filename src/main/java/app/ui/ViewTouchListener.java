package app.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches of the reaction dialog. Kind 2, its emoji grid: a touch keeps the dialog open (the
 * pending auto-close is called off) and goes on to the grid. Kind 13, a spark burst shown over a
 * chosen emoji: its touches are taken, so they don't reach what lies under it.
 */
public final class ViewTouchListener implements View.OnTouchListener {

    public final Object owner;
    public final int kind;

    public ViewTouchListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (kind == 2) {
            ReactionEmojiDialog dialog = (ReactionEmojiDialog) owner;
            if (dialog.handler != null && dialog.dismissRunnable != null) {
                dialog.handler.removeCallbacks(dialog.dismissRunnable);
            }
            return false;
        }
        return true;
    }
}
