/*
 * Builds and drives a dialog with a circular progress view for a long-running task. newModel
 * creates a dialog instance and a TaskProgressModel that points back to it, and returns only the
 * model. The caller reaches the dialog through model.owner. show reads title, maxValue and both
 * cancel flags from the model and assigns the views and the AlertDialog. cancel, complete, fail,
 * addProgress and setProgress all use those fields, so show has to run before them. The cancel
 * text view routes through ClickHandler code 0 to cancel, which tells the optional CancelListener
 * the model's start time.
 */
package app.base2;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.custom.circleprogress.CircleProgressView;

import progress.ProgressTextMode;
import app.util.AppUtils;
import app.util.CrashReporter;

public final class TaskProgressDialog {
    public TextView cancelView;
    public BaseActivity activity;
    public TextView titleView;
    public AlertDialog dialog;
    public CircleProgressView progressView;
    public TaskProgressModel model;
    /**
     * Running total for addProgress, kept at or below the view's maximum; setProgress does not
     * change it.
     */
    public float progress;
    public CancelListener cancelListener;

    public static TaskProgressModel newModel(BaseActivity activity) {
        TaskProgressModel model = new TaskProgressModel();
        TaskProgressDialog instance = new TaskProgressDialog();
        instance.progress = 0.0F;
        instance.model = model;
        instance.activity = activity;
        model.owner = instance;
        return model;
    }

    /**
     * Leaves the dialog open with the cancelled title but makes it dismissible. A
     * ContactSearchWatcher with code 3 is then posted to run 500 ms later on a Handler bound to
     * the calling thread's Looper.
     */
    public final void cancel() {
        this.titleView.setText(AppUtils.getString(R.string.media_task_progress_cancelled));
        this.dialog.setCancelable(true);

        // The listener is optional; without one, cancelling only changes the dialog's text and
        // posts the delayed task.
        if (cancelListener != null) {
            cancelListener.onCancel(model.startTime);
        }
        (new Handler()).postDelayed(
                new ContactSearchWatcher(this, 3), 500L);
    }

    public final void complete() {
        try {
            this.titleView.setText(AppUtils.getString(R.string.media_task_progress_completed));
            this.dialog.setCancelable(true);
            // The cancel view is made visible again even where show hid it.
            this.cancelView.setVisibility(View.VISIBLE);
            CircleProgressView circleProgressView = this.progressView;
            // Animates to the maximum before the dismiss on the following line closes the dialog.
            circleProgressView.setValueAnimated(circleProgressView.getMaxValue());
            this.dialog.dismiss();
        } catch (Exception e) {
            CrashReporter.INSTANCE.reportSafely(e, true);
        }
    }

    public final void fail() {
        this.titleView.setText(AppUtils.getString(R.string.media_task_progress_failed));
        this.dialog.setCancelable(true);
    }

    public final void addProgress(float amount) {
        try {
            this.progress += amount;
            // Clamp example: total 90, max 100, addProgress(25) gives 115, which is stored as 100.
            // Negative amounts are not clamped.
            if (this.progress > this.progressView.getMaxValue()) {
                this.progress = this.progressView.getMaxValue();
            }

            CircleProgressView circleProgressView = this.progressView;
            circleProgressView.i(100L, this.progress);
        } catch (Exception e) {
            CrashReporter.INSTANCE.reportSafely(e, true);
        }
    }

    /**
     * Sets an absolute value without touching the running total, so a later addProgress adds to
     * the old sum, not to this value.
     */
    public final void setProgress(float progressValue, int duration) {
        float _progressValue = progressValue;
        if (progressValue > this.progressView.getMaxValue()) {
            _progressValue = this.progressView.getMaxValue();
        }

        // A duration of 0 sets the value at once; any other duration is handed to the view
        // together with the value.
        if (duration == 0) {
            this.progressView.setValue(_progressValue);
        } else {
            this.progressView.i(duration, _progressValue);
        }

    }

    public final void show(boolean spinning) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, R.style.RoundedDialog);
        // Inflated with no parent; the AlertDialog then takes the view through setView.
        View dialogLayout = this.activity.getViewFromLayout(R.layout.task_progress_layout, null);
        this.titleView = (TextView) dialogLayout.findViewById(R.id.task_progress_title);
        this.progressView = (CircleProgressView) dialogLayout.findViewById(R.id.task_progress_circle);
        this.cancelView = (TextView) dialogLayout.findViewById(R.id.task_progress_cancel);
        this.titleView.setText(this.model.title);
        this.progressView.setValue(0.0F);
        CircleProgressView circleProgressView = this.progressView;
        circleProgressView.setMaxValue(this.model.maxValue);
        circleProgressView.setTextMode(ProgressTextMode.PERCENT);
        if (spinning) {
            this.progressView.k();
        }
        // Code 0 makes ClickHandler call cancel on this dialog.
        cancelView.setOnClickListener(new ClickHandler(this, 0));
        // Visibility is decided once here, so later changes to the model do not affect it.
        if (!this.model.cancelButtonVisible) {
            this.cancelView.setVisibility(View.GONE);
        }
        this.progressView.setShowTextWhileSpinning(true);
        builder.setView(dialogLayout);
        this.dialog = builder.create();
        // The root view's tag carries the AlertDialog, so code holding only the view can reach the
        // dialog.
        dialogLayout.setTag(this.dialog);
        // A new dialog is cancelable by default, so only the false case needs a call.
        if (!this.model.cancelable) {
            this.dialog.setCancelable(false);

        }
        // The dialog is still built when the activity is finishing; only showing it is skipped, so
        // the other methods still find their fields set.
        if (!this.activity.isFinishing()) {
            this.dialog.show();
        }
    }
}
