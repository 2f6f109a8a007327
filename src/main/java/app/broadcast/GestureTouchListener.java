/*
 * Forwards a view's touch events to a GestureDetector. Mode 0 returns the detector's own result;
 * any other mode always consumes the event, even when the detector throws, so the view keeps
 * receiving the rest of the gesture.
 */
package app.broadcast;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.util.CrashReporter;

public final class GestureTouchListener implements View.OnTouchListener {
    public final GestureDetector detector;
    public final int mode;

    public GestureTouchListener(GestureDetector gestureDetector, int i) {
        this.mode = i;
        this.detector = gestureDetector;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.mode) {
            case 0:
                return this.detector.onTouchEvent(motionEvent);
            default:
                try {
                    this.detector.onTouchEvent(motionEvent);
                    return true;
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return true;
                }
        }
    }
}
