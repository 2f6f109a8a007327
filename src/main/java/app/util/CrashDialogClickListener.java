/*
 * Handles the two buttons of the crash dialog built by CrashReporterThread, chosen by kind: 0 for
 * cancel, any other value for report. Each branch writes the reporter's errorCount before
 * dismissing, because dismissing fires DismissListener, which reads that count to decide whether
 * to restart the app.
 */
package app.util;

import android.content.DialogInterface;

public final class CrashDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final CrashReporterThread reporter;

    public CrashDialogClickListener(CrashReporterThread crashReporterThread, int i) {
        this.kind = i;
        this.reporter = crashReporterThread;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.kind;
        CrashReporterThread crashReporterThread = this.reporter;
        switch (i2) {
            case 0:
                try {
                    // Cancel leaves errorCount at 1, which is not 2, so the dismiss listener
                    // restarts the app.
                    crashReporterThread.handler.errorCount = 1;
                    dialogInterface.dismiss();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            default:
                Throwable throwable = crashReporterThread.throwable;
                CrashReporter crashReporter = crashReporterThread.handler;
                try {
                    // Setting 2 before dismiss keeps the dismiss listener from restarting the app;
                    // the report is then sent with the throwable and the failing thread captured
                    // by the reporter thread.
                    crashReporter.errorCount = 2;
                    dialogInterface.dismiss();
                    String msg = "UncaughtException:" + throwable.getMessage();
                    Thread thread = crashReporterThread.thread;
                    crashReporter.sendReport(msg, CrashReporter.buildReport(thread, throwable), true);
                    return;
                } catch (Exception e2) {
                    e2.printStackTrace();
                    return;
                }
        }
    }
}
