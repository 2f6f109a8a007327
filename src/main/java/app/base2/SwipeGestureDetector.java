/*
 * Gesture listener that turns drags into swipe reports along the dominant axis. A drag is reported
 * only when its length lies within configurable per-axis bounds, and it goes to an optional
 * SwipeListener. Every callback returns true, so all events count as handled.
 */
package app.base2;

import android.view.GestureDetector;
import android.view.MotionEvent;

import app.util.CrashReporter;

public final class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {
    /**
     * All four bounds default to 0, so until a maximum is set only a zero-length move on that axis
     * passes the range check.
     */
    public int maxHorizontalDistance;
    public int minHorizontalDistance;
    public int maxVerticalDistance;
    public int minVerticalDistance;
    public SwipeListener swipeListener;

    @Override
    public final boolean onDown(MotionEvent e) {
        // Returning true marks the down event as handled; a view that returns this from its touch
        // handler keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public final boolean onScroll(MotionEvent eOne, MotionEvent eTwo, float distX, float distY) {
        // Reports a swipe along the dominant axis when its length lies within the configured bounds
        try {
            // Deltas are start minus current position. Example: start x=300, now x=100 gives
            // deltaX=200 and absX=200; with bounds 100..400 this calls onSwipeRight, because a
            // positive deltaX maps to right.
            float deltaX = eOne.getX() - eTwo.getX();
            float deltaY = eOne.getY() - eTwo.getY();
            float absX = Math.abs(deltaX);
            float absY = Math.abs(deltaY);
            SwipeListener listener = this.swipeListener;
            // Equal distances on both axes fall to the vertical branch.
            if (absX > absY) {
                if (absX >= this.minHorizontalDistance && absX <= this.maxHorizontalDistance) {
                    if (deltaX > 0.0F) {
                        if (listener != null) {
                            listener.onSwipeRight(eOne);
                        }
                    } else if (listener != null) {
                        listener.onSwipeLeft(eOne);
                    }
                }
            } else if (absY >= this.minVerticalDistance && absY <= this.maxVerticalDistance) {
                // A positive deltaY means the finger moved up from its start, and that calls
                // onSwipeDown.
                if (deltaY > 0.0F) {
                    if (listener != null) {
                        listener.onSwipeDown(eOne);
                    }
                } else if (listener != null) {
                    listener.onSwipeUp(eOne);
                }
            }
        } catch (Exception e) {
            CrashReporter.INSTANCE.reportSafely(e, false);
        }
        // onScroll fires on each move of a drag, so one long drag can report the same swipe many
        // times while it stays in range.
        return true;
    }

    @Override
    public final boolean onContextClick(MotionEvent event) {
        return true;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent event) {
        return true;
    }

    @Override
    public final boolean onDoubleTapEvent(MotionEvent event) {
        return true;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent event) {
        return true;
    }

    @Override
    public final boolean onFling(MotionEvent event, MotionEvent event1, float velocityX, float velocityY) {
        return true;
    }
}
