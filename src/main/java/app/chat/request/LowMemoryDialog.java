/*
 * Logs event 279, then shows an alert with used, maximum and available memory in megabytes. run
 * reports any failure through CrashReporter instead of throwing.
 */
package app.chat.request;

import app.util.CrashReporter;
import app.util.AppUtils;

import app.ui.DialogButtonListener;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;

public final class LowMemoryDialog implements Runnable {

	public final MainActivity activity;
	/**
	 * Shown verbatim in the message, with no unit conversion.
	 */
	public final long usedMb, maxMb, availableMb;

	public LowMemoryDialog(MainActivity activity, long usedMb, long maxMb, long availableMb) {
		this.activity = activity;
		this.usedMb = usedMb;
		this.maxMb = maxMb;
		this.availableMb = availableMb;
	}


	@Override
	public final void run() {
		MainActivity activity = this.activity;
		try {
			AppUtils.logEvent(279);
			AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedDialog);
			builder.setPositiveButton(AppUtils.getString(R.string.general_okay), new DialogButtonListener(this, 2));
			builder.setTitle(AppUtils.getContextString(activity, R.string.app_no_memory_title));
			// For usedMb 180, maxMb 256 and availableMb 40 this reads "Used:180 MB , Max:256 MB ,
			// Available:40 MB ".
			builder.setMessage("Used:" + this.usedMb + " MB , " + "Max:" + this.maxMb + " MB , " + "Available:" + this.availableMb + " MB ");
			builder.create().show();
		} catch (Exception e) {
			CrashReporter.instance.reportSafely(e, true);
		}
	}
}
