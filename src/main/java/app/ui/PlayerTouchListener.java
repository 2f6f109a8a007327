/*
 * Forwards touches on chat rows to the ChatMessageAdapter's gesture detector. Before each event it
 * stores the touched view's tag as the adapter's touchedView, which ReactionGestureListener kind 0
 * reads in onLongPress and onSingleTapUp. All kinds behave the same way.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

import app.util.CrashReporter;

public final class PlayerTouchListener implements View.OnTouchListener {
    /**
     * Every kind, including unknown ones, runs the same code, so the value only tells instances
     * apart.
     */
    public final int kind;
    public final ChatMessageAdapter host;

    public PlayerTouchListener(ChatMessageAdapter host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {

        switch (this.kind) {
            case 0:
                try {
                    ChatMessageAdapter controller = this.host;
                    Object tag = view.getTag();
                    // The tag must be a View, otherwise the cast throws and the touch is reported
                    // and not consumed. touchedView is set before the detector runs so that
                    // callbacks fired during onTouchEvent see this row.
                    controller.touchedView = (View) tag;
                    // The detector's result is passed back, so whether the view keeps getting the
                    // rest of the gesture depends on what the gesture listener returns.
                    return controller.gestureDetector.onTouchEvent(event);
                } catch (Exception exc) {
                    CrashReporter.instance.report(exc, true);
                    return false;
                }
            case 1:
                try {
                    ChatMessageAdapter controller = this.host;
                    controller.touchedView = (View) view.getTag();
                    return controller.gestureDetector.onTouchEvent(event);
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                    return false;
                }
            case 2:
                try {
                    ChatMessageAdapter controller = this.host;
                    controller.touchedView = (View) view.getTag();
                    return controller.gestureDetector.onTouchEvent(event);
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                    return false;
                }
            default:
                try {
                    ChatMessageAdapter controller = this.host;
                    controller.touchedView = (View) view.getTag();
                    return controller.gestureDetector.onTouchEvent(event);
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                    return false;
                }
        }
    }
}
