/*
 * Touch listener with behaviour chosen by mode. Modes 0 and 2 turn off swiping on the presenter's
 * activity pager and mode 1 turns it back on. Any other mode stops a SlideshowController's auto
 * play when a move event arrives while it is playing.
 */
package com.mobile.eris.profile;

import android.view.MotionEvent;
import android.view.View;

import app.util.AppGlobals.ErrorLogger;

public final class SwipeTouchListener implements View.OnTouchListener {
    public final int mode;
    public final Object target;

    public SwipeTouchListener(Object t, int m) {
        this.mode = m;
        this.target = t;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (this.mode) {
            case 0:
                try {
                    ((OtherProfilePage) this.target).activity.pager.setSwipeable(false);
                    break;
                } catch (Exception ex) {
                    ErrorLogger.instance.reportSafely(ex, true);
                    break;
                }
            case 1:
                try {
                    ((OtherProfilePage) this.target).activity.pager.setSwipeable(true);
                    break;
                } catch (Exception ex2) {
                    ErrorLogger.instance.reportSafely(ex2, true);
                    break;
                }
            // Same as mode 0 but without the exception guard, so a failure here reaches the
            // caller.
            case 2:
                ((OtherProfilePage) this.target).activity.pager.setSwipeable(false);
                break;
            default:
                try {
                    // The target must be a SlideshowController in this mode; a press or release
                    // does not stop playback.
                    if (event.getAction() == MotionEvent.ACTION_MOVE && ((SlideshowController) this.target).playing) {
                        ((SlideshowController) this.target).stopAutoPlay();
                        break;
                    }
                } catch (Exception ex22) {
                    ErrorLogger.instance.reportSafely(ex22, true);
                    break;
                }
        }
        // The touch is never consumed, so the view still handles it normally.
        return false;
    }
}
