/*
 * Moves and rotates the overlay's current view from touch input, and hands every event on to a tap
 * detector and a scale detector. On one-finger down it records the offset between the view's
 * position and the raw touch point, and each move applies that offset so the view follows the
 * finger without jumping; the overlay then clamps the position. With two pointers, the angle of
 * the line between them is tracked in the shared AnimationState, and the change since the previous
 * event is added to the view's rotation.
 */
package app.drawing;

import app.util.CrashReporter;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.base2.AnimationState;


public final class DragRotateTouchListener implements View.OnTouchListener {

    /**
     * Offset from the raw touch point to the view's position at ACTION_DOWN, kept so later moves
     * preserve where inside the view the finger grabbed it.
     */
    public float dragOffsetX;
    public float dragOffsetY;
    public final EditOverlay controller;
    /**
     * Its progress field holds the last two-finger angle in degrees, not an animation fraction.
     */
    public final AnimationState rotationState;
    public final GestureDetector tapDetector;
    public final ScaleGestureDetector scaleDetector;

    public DragRotateTouchListener(EditOverlay controller, AnimationState rotationState, GestureDetector gestureDetector, ScaleGestureDetector scaleDetector) {
        this.controller = controller;
        this.rotationState = rotationState;
        this.tapDetector = gestureDetector;
        this.scaleDetector = scaleDetector;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean consumed = true;
        try {
            int action = event.getAction();
            EditOverlay controller = this.controller;
            try {
                if (action == 0) {
                    controller.touchX = controller.currentView.getX();
                    controller.touchY = controller.currentView.getY();
                    // Example: view at x=100 and finger at raw x=130 give an offset of -30, so a
                    // move to raw x=180 places the view at 150.
                    this.dragOffsetX = controller.touchX - event.getRawX();
                    this.dragOffsetY = controller.touchY - event.getRawY();
                    controller.dismissEditing();
                    EditOverlay.handleFocusChange(controller, event, false);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    controller.touchX = event.getRawX() + this.dragOffsetX;
                    controller.touchY = event.getRawY() + this.dragOffsetY;
                    EditOverlay.clampPosition(controller, controller.touchX, controller.touchY);
                }
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, true);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
        AnimationState rotationState = this.rotationState;
        if (event.getPointerCount() == 2) {
            if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                double xSpread = event.getX(0) - event.getX(1);
                double ySpread = event.getY(0) - event.getY(1);
                // Resetting the baseline when the second finger lands makes the first delta zero,
                // so the view does not snap to the fingers' absolute angle.
                rotationState.progress = (float) Math.toDegrees(Math.atan2(ySpread, xSpread));
            }
            double xSpread = event.getX(0) - event.getX(1);
            double ySpread = event.getY(0) - event.getY(1);
            float rotation = (float) Math.toDegrees(Math.atan2(ySpread, xSpread));
            // Example: a baseline of 30° with fingers now at 45° gives a delta of 15°; the view's
            // rotation grows by 15 and the baseline becomes 45.
            float delta = rotation - rotationState.progress;
            rotationState.progress += delta;
            try {
                // The overlay's current view turns with the two fingers.
                View rotatedView = controller.currentView;
                rotatedView.setRotation(rotatedView.getRotation() + delta);
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, true);
            }
        }
        boolean tapHandled = this.tapDetector.onTouchEvent(event);
        boolean scaleHandled = this.scaleDetector.onTouchEvent(event);
        // The event counts as consumed only when both detectors returned true.
        return !tapHandled || !scaleHandled ? false : consumed;
    }
}
