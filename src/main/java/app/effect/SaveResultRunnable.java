/*
 * Finishes a save job. Mode 0 copies the file to the gallery, shows a saved message and completes
 * the progress dialog; any other mode shows a failure toast and cancels the dialog. The task
 * carries the session in payload, the file in owner and the dialog in helper.
 */
package app.effect;

import app.util.CrashReporter;
import app.util.AppUtils;

import com.mobile.android.eris.R;

import java.io.File;

import app.base2.TaskProgressDialog;

public final class SaveResultRunnable implements Runnable {
    public final int mode;
    public final app.util.CallbackTask task;

    public SaveResultRunnable(app.util.CallbackTask task2, int i) {
        this.mode = i;
        this.task = task2;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                app.util.CallbackTask saveTask = this.task;
                try {
                    AppUtils.saveToGallery(((SessionHandle) saveTask.payload).host,
                            (File) saveTask.owner, "V");

                    ((SessionHandle) saveTask.payload).host.showMsg(AppUtils.getString(R.string.video_gallery_saved));
                    ((TaskProgressDialog) saveTask.helper).complete();
                } catch (Exception e) {
                    // If any success step throws, the failure path runs instead. The toast and
                    // cancel sit in their own try, so a second failure is also reported and
                    // nothing propagates.
                    CrashReporter.instance.reportSafely(e, true);
                    try {
                        ((SessionHandle) saveTask.payload).host.showToast(AppUtils.getString(R.string.media_task_progress_failed));
                        ((TaskProgressDialog) saveTask.helper).cancel();
                    } catch (Exception e2) {
                        CrashReporter.instance.reportSafely(e2, true);
                    }
                }
                return;
            default:
                app.util.CallbackTask failureTask = this.task;
                try {
                    ((SessionHandle) failureTask.payload).host.showToast(AppUtils.getString(R.string.media_task_progress_failed));
                    ((TaskProgressDialog) failureTask.helper).cancel();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
        }
    }
}
