/*
 * Applies pinch gestures to one of two kinds of target, picked by the mode code. For mode 0 it
 * casts the target to EditOverlay and asks ZoomController to zoom the overlay's current view in or
 * out, judged only by whether the gesture grew. For any other mode it multiplies a
 * PreviewZoomController's running scale by the factor and applies the result. It always returns
 * true, so each factor is measured from the previous event.
 */
package app.drawing;

import app.util.CrashReporter;

import app.broadcast.PreviewZoomController;

import app.mediaedit.ZoomController;

import android.view.ScaleGestureDetector;

public final class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    // 0 scales an EditOverlay, any other value a PreviewZoomController.
    public final int mode;
    public final Object target;

    public ZoomScaleListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        switch (mode) {
            case 0:
                try {
                    EditOverlay controller = (EditOverlay) target;
                    float scaleFactor = scaleGestureDetector.getScaleFactor();
                    ZoomController.zoom(controller.currentView, scaleFactor > 1.0f);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            default:
                PreviewZoomController controller = (PreviewZoomController) target;
                try {
                    // Example: a scale of 1.5 and a factor of 1.2 give 1.8, so the scale builds up
                    // across events.
                    controller.scale *= scaleGestureDetector.getScaleFactor();
                    controller.scaleTo(controller.scale);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
        }
        return true;
    }
}
