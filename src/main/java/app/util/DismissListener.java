/*
 * Dismiss handler with two behaviours, set by the constructor used: kind 0 for the crash dialog
 * and kind 1 for a view paired with a ResultCallback. The target and view fields hold different
 * types for each kind and are cast back in onDismiss.
 */
package app.util;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.mobile.eris.activity.BaseActivity;

import app.call.ResultCallback;
import app.util.AppGlobals.ActivityHelper;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;
    public final KeyEvent.Callback view;

    public DismissListener(CrashReporterThread crashReporterThread, BaseActivity baseActivity) {
        this.kind = 0;
        this.target = crashReporterThread;
        this.view = baseActivity;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                // Restarts the app from the activity the crash dialog was shown on unless
                // errorCount is 2, a value the report button sets; cancel and any other dismissal
                // both restart.
                if (((CrashReporterThread) this.target).handler.errorCount != 2) {
                    BaseActivity activity = (BaseActivity) this.view;
                    ActivityHelper.restartApp(activity);
                    return;
                }
                return;
            default:
                try {
                    View view = (View) this.view;
                    ResultCallback callback = (ResultCallback) this.target;
                    // A view with no tag at dismiss time is reported to the callback as a failure,
                    // while a tagged view leads to no action; exceptions such as a failing cast
                    // are reported.
                    if (view.getTag() == null) {
                        callback.onFailed();
                        return;
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
        }
    }

    public DismissListener(View view, ResultCallback resultCallback) {
        this.kind = 1;
        this.view = view;
        this.target = resultCallback;
    }
}
