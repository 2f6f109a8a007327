package app.base2;

import android.view.MotionEvent;

/**
 * Receives swipe directions from SwipeGestureDetector, each with the event where the gesture
 * started.
 */
public interface SwipeListener {
    void onSwipeLeft(MotionEvent event);

    void onSwipeRight(MotionEvent event);

    void onSwipeDown(MotionEvent event);

    void onSwipeUp(MotionEvent event);
}
