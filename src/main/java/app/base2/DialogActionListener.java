package app.base2;

import android.content.DialogInterface;
import android.content.Intent;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.TopUpCoinsActivity;

import app.util.CrashReporter;

/**
 * Dialog button handler. Action 0 dismisses the dialog and opens the top-up
 * coins screen on {@link #owner}; any other action runs the selection batch
 * action held by {@link #owner}.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {

	/**
	 * 0 expects owner to be a BaseActivity. Any other value expects a DeleteConfirmClickListener. A mismatched
	 * type throws inside the try and is reported.
	 */
	public final int action;

	public final Object owner;

	public DialogActionListener(Object owner, int action) {
		this.owner = owner;
		this.action = action;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                {
                    BaseActivity activity = (BaseActivity) owner;
                    try {
                        // The dialog is dismissed before the top-up screen starts.
                        dialog.dismiss();
                        activity.startActivity(new Intent(activity, TopUpCoinsActivity.class));
                    } catch (Exception e) {
                        CrashReporter reporter = CrashReporter.instance;
                        reporter.report(e, true);
                    }
                    break;
                }
            default:
                try {
                    DeleteConfirmClickListener item = (DeleteConfirmClickListener) owner;
                    // The batch action runs on the item's target.
                    SelectionManager.performBatchAction(item.owner);
                } catch (Throwable t) {
                    CrashReporter reporter = CrashReporter.instance;
                    reporter.report(t, true);
                }
				break;
            }
	}
}
