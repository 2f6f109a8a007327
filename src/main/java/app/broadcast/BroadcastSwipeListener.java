package app.broadcast;

import android.view.MotionEvent;

import app.base2.SwipeListener;

/** A sideways swipe on the broadcast screen hides the chat and controls (right) or brings them back (left). */
public final class BroadcastSwipeListener implements SwipeListener {
    public final BroadcastPanel panel;

    public BroadcastSwipeListener(BroadcastPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onSwipeLeft(MotionEvent event) {
        panel.updateLayoutVisibility(false);
    }

    @Override
    public void onSwipeRight(MotionEvent event) {
        panel.updateLayoutVisibility(true);
    }

    @Override
    public void onSwipeDown(MotionEvent event) {
    }

    @Override
    public void onSwipeUp(MotionEvent event) {
    }
}
