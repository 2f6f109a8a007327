/*
 * Click handler that asks the user to confirm rejecting all, in a rounded dialog on the current
 * top activity. The positive button goes to an ActionClickListener with code 7 and the negative
 * button to a DialogActionListener with code 23.
 */
package app.broadcast;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;

import app.base2.ActivityStack;
import app.ui.ActionClickListener;
import app.ui.DialogActionListener;
import app.util.AppUtils;
import app.util.CrashReporter;

public final class RejectAllClickListener implements View.OnClickListener {
  public final PeopleListPanel host;

  public RejectAllClickListener(final PeopleListPanel host) {
	this.host = host;
  }

  @Override
  public final void onClick(final View view) {
	try {
	  Activity topActivity = ActivityStack.getTopActivity();

	  AlertDialog.Builder builder = new AlertDialog.Builder(topActivity,R.style.RoundedDialog)
		  .setPositiveButton(
			  AppUtils.getString(R.string.general_yes), new ActionClickListener(this,7)
		  )
		  .setNegativeButton(
			  AppUtils.getString(R.string.general_no), new DialogActionListener(23)
		  );

	  Dialog dialog = builder.setTitle(AppUtils.getString(R.string.general_confirmation))
		  .setMessage(AppUtils.getString(R.string.broadcast_general_reject_all_ask)).create();

	  // The dialog is built first but shown only while the activity is not finishing, since
	  // showing a window on a finishing activity fails.
	  if (topActivity.isFinishing()) {
		return;
	  }

	  dialog.show();
	} catch (final Throwable t) {
	  CrashReporter.instance.reportSafely(t, true);
	}
  }
}
