/*
 * Dialog that closes itself on a touch-down it receives and keeps a reference to the view last
 * passed to setContentView(View).
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import app.util.CrashReporter;

public final class TouchDismissDialog
        extends Dialog {
    public View contentView;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // Dialog.onTouchEvent receives only touches that no view in the window consumed, such
            // as taps outside the content. The isShowing check prevents dismissing a dialog that
            // is already closed.
            if (event.getAction() == MotionEvent.ACTION_DOWN && this.isShowing()) {
                this.dismiss();
            }
        }
        catch (Exception exception) {
            CrashReporter.instance.reportSafely(exception, true);
        }
        // The event still goes to the superclass after dismissal, so its default handling and
        // return value are kept.
        return super.onTouchEvent(event);
    }

    @Override
    public void setContentView(View view) {
        // Only this View overload updates the field. Content set by layout id leaves contentView
        // unchanged.
        this.contentView = view;
        super.setContentView(view);
    }

    public TouchDismissDialog(Context context, int n) {
        super(context, n);
    }
}
