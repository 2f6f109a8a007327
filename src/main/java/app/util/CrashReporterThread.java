/*
 * Shows the crash dialog on a thread of its own. It holds the CrashReporter, the uncaught
 * throwable and the thread it came from, for the button and dismiss listeners to read.
 */
package app.util;

import android.app.AlertDialog;
import android.os.Looper;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;

import app.base2.ActivityStack;

public final class CrashReporterThread extends Thread {

    public final CrashReporter handler;

    public final Throwable throwable;

    public final Thread thread;

    public CrashReporterThread(CrashReporter crashReporter, Throwable th, Thread thread) {
        this.handler = crashReporter;
        this.throwable = th;
        this.thread = thread;
    }

    @Override
    public final void run() {
        try {
            // Looper.prepare gives this thread a message queue, so the dialog can be built and
            // shown off the main thread; Looper.loop at the end then blocks, dispatching the
            // dialog's events.
            Looper.prepare();
            // Resets errorCount to 0, so a dismiss without either button is handled like cancel
            // and restarts the app.
            this.handler.errorCount = 0;
            // The dialog is built on the top activity from ActivityStack, and that same activity
            // is what DismissListener restarts.
            BaseActivity activity = ActivityStack.getTopActivity();

            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedDialog);
            builder.setTitle(AppUtils.getString(R.string.app_crash_title));
            builder.setMessage(AppUtils.getString(R.string.app_crash_description));

            builder.setNegativeButton(AppUtils.getString(R.string.general_cancel), new CrashDialogClickListener(this, 0));
            builder.setPositiveButton(AppUtils.getString(R.string.app_crash_report), new CrashDialogClickListener(this, 1));

            AlertDialog dialog = builder.create();
            dialog.setOnDismissListener(new DismissListener(this, activity));
            dialog.show();

            Looper.loop();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
