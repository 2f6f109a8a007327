package app.broadcast;

import android.view.View;

import app.util.CrashReporter;

/** Stops live preview when its view detaches from the window. */
public final class DetachListener implements View.OnAttachStateChangeListener {

    @Override public void onViewAttachedToWindow(View v) {
        // No-op.
    }

    /**
     * Errors are reported rather than thrown, so a failing stop does not break the detach
     * callback.
     */
    @Override public void onViewDetachedFromWindow(View v) {
        try {
            BroadcastPreviewManager.getInstance().stopPreview(null);
        } catch (Exception e) {
            CrashReporter.reportSafely(e, true);
        }
    }
}
