/*
 * On click, builds and shows a rounded dialog that summarizes the stored country filters, with OK
 * and cancel buttons, toggle listeners on the allowed and blocked wrappers, and a dismiss handler.
 */
package app.broadcast;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;

import app.ui.DialogActionListener;
import app.ui.DialogDismissHandler;
import app.util.AppGlobals.ErrorReporter;
import app.util.AppGlobals.UiUtils;

public final class FilterDialogClickListener implements View.OnClickListener
{
	public final CountryFilterController controller;

	public FilterDialogClickListener(CountryFilterController controller)
	{
		this.controller = controller;
	}

	@Override
	public final void onClick(View view)
	{
		CountryFilterController controller = this.controller;
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(controller.activity, R.style.RoundedDialog);

			String submitLabel = UiUtils.getString(R.string.general_okay);
			// OK and cancel share DialogActionListener and differ only in the codes 19 and 18.
			builder.setPositiveButton(submitLabel, new DialogActionListener(19)).setNegativeButton(UiUtils.getString(R.string.general_cancel), new DialogActionListener(18));
			View summary = controller.activity.getLayoutInflater().inflate(R.layout.broadcast_country_filter_summary, null);

			View allowedItem = summary.findViewById(R.id.broadcast_country_filter_allowed_wrapper);
			View blockedItem = summary.findViewById(R.id.broadcast_country_filter_blocked_wrapper);

			allowedItem.setOnClickListener(new ToggleClickListener(this, summary, 0));
			blockedItem.setOnClickListener(new ToggleClickListener(this, summary, 1));
			// Fills the summary after the toggle listeners are set, so its rows and remove button
			// reflect the stored lists when shown.
			CountryFilterController.bindFilterSummary(controller, summary);
			builder.setView(summary);

			builder.setOnDismissListener(new DialogDismissHandler(this, 4));
			// Skips showing while the activity is finishing, since showing a dialog on a finishing
			// activity can fail with a window error.
			if (!controller.activity.isFinishing()) builder.create().show();
		}
		catch (Exception exception)
		{
			ErrorReporter.instance.report(exception, true);
		}
	}
}
