/*
 * Dismisses a popup when a touch lands outside its window. Kind 0 closes a ReactionEmojiDialog's
 * reaction dialog and never consumes the event. Any other kind closes a RevealPopup and consumes
 * only outside touches.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

public final class PopupTouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object target;

    public PopupTouchListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {

        switch (this.kind) {
            case 0:
                ReactionEmojiDialog controller = (ReactionEmojiDialog) this.target;
                int action = event.getAction();
                // The isShowing check avoids dismissing a dialog that is already closed. The event
                // then falls through to return false.
                if (action == MotionEvent.ACTION_OUTSIDE && controller.reactionDialog.isShowing()) {
                    controller.reactionDialog.dismiss();
                }
                break;
            default:
                RevealPopup popup = (RevealPopup) this.target;
                int act = event.getAction();
                boolean handled = false;
                // An ACTION_OUTSIDE touch dismisses the popup and returns true. Any other action
                // is left unhandled.
                if (act == MotionEvent.ACTION_OUTSIDE) {
                    popup.dismiss();
                    handled = true;
                }
                return handled;
        }
        return false;
    }
}
