/*
 * Serves three touch uses chosen by kind, casting target and secondary to what that use needs.
 * Kind 0 opens a participant's profile on finger down. Kind 1 records while the finger is held,
 * starting a progress timer on down and finishing on up or cancel while it hides and restores a
 * time label. Any other kind sends touches to a visible PaintView, or else to the panel's gesture
 * detector. The return value decides whether the view keeps getting the gesture.
 */
package app.broadcast;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mobile.eris.broadcast.BroadcastRecorderService;
import com.mobile.eris.drawing.PaintView;
import com.mobile.eris.model.Participant;

import app.util.AppGlobals.ErrorReporter;

public final class TouchListener
        implements View.OnTouchListener {
    public final int kind;
    public final Object target;
    public final Object secondary;

    /**
     * Arguments land by position: secondary is a Participant for kind 0, a TextView for kind 1 and
     * a PaintView otherwise.
     */
    public TouchListener(Object parent, Object broadcast, int type) {
        this.kind = type;
        this.target = parent;
        this.secondary = broadcast;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (kind) {
            case 0:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    try {
                        ((BroadcastJoinerManager) target).activity.broadcastController
                                .showProfileView(((Participant) secondary).getUser());
                        // Only a successful down is consumed; other actions and failures return
                        // false.
                        return true;
                    } catch (Exception ex) {
                        ErrorReporter.logger.report(ex, true);
                        return false;
                    }
                }
                return false;
            case 1: {
                boolean actionDown;
                try {
                    actionDown = (event.getAction() == MotionEvent.ACTION_DOWN);
                } catch (Exception ex) {
                    ErrorReporter.logger.report(ex, true);
                    return true;
                }
                // These casts sit outside the try, so an object of the wrong type throws out of
                // onTouch.
                TextView timeIndicator = (TextView) secondary;
                BroadcastRecorderService recorder = (BroadcastRecorderService) target;
                // Check if this is the tap down or release
                try {
                    // Move events match neither branch and are consumed by the true below.
                    if (actionDown) {
                        BroadcastRecorderService.startProgressTimer(recorder);
                        timeIndicator.setVisibility(View.GONE);
                    } else if (event.getAction() == MotionEvent.ACTION_UP ||
                            event.getAction() == MotionEvent.ACTION_CANCEL) {
                        recorder.finishRecording();
                        timeIndicator.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ex) {
                    ErrorReporter.logger.report(ex, true);
                }
                return true;
            }
            default: {
                BroadcastPanel broadcastView = (BroadcastPanel) target;
                PaintView targetView = (PaintView) secondary;
                try {
                    if (targetView.getVisibility() == View.VISIBLE) {
                        // Send the event to the drawing canvas
                        return targetView.dispatchDrawingTouch(event, true);
                    } else {
                        GestureDetector gestureDetector = broadcastView.gestureDetector;
                        if (gestureDetector != null)
                            gestureDetector.onTouchEvent(event);
                        // With the canvas hidden the detector sees each event first; only
                        // ACTION_UP then calls onLayoutChanged and returns false, while down and
                        // move return true so the view keeps receiving the gesture.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            BroadcastPanel.onLayoutChanged(broadcastView, view);
                            return false;
                        }
                    }
                } catch (Exception ex) {
                    ErrorReporter.logger.report(ex, true);
                }
                return true;
            }
        }
    }
}
