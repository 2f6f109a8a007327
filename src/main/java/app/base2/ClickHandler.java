/*
 * Click listener that acts on an integer action code. Code 0 cancels the TaskProgressDialog passed
 * as payload. Any other code copies the selected text of a SelectionManager payload. Exceptions
 * from either branch are reported, not thrown.
 */
package app.base2;

import android.view.View;

import app.util.CrashReporter;

public final class ClickHandler implements View.OnClickListener {
    /**
     * The only named code; TaskProgressDialog.show passes it so its cancel text view calls cancel.
     */
    public static final int ACTION_CANCEL_DIALOG = 0;
    public final int action;
    public final Object payload;

    public ClickHandler(Object payload, int action) {
        this.action = action;
        this.payload = payload;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case ACTION_CANCEL_DIALOG:
                try {
                    ((TaskProgressDialog) this.payload).cancel();
                    break;
                } catch (Exception e) {
                    CrashReporter.INSTANCE.reportSafely(e, true);
                    break;
                }
            // Every code other than 0 lands here, so the payload must then be a SelectionManager;
            // a wrong type fails the cast and is reported.
            default:
                try {
                    SelectionManager.copySelectedText((SelectionManager) this.payload);
                } catch (Throwable e) {
                    CrashReporter.INSTANCE.reportSafely(e, true);
                }
                break;
        }
    }
}
