/*
 * Builds and shows an alert for a failed server connection. It holds a fixed message and an
 * underlined link that toggles a hidden panel. The panel shows a crash report of the error with
 * server addresses masked. Construction only stores the activity and error; run builds the views
 * and shows the dialog, so it belongs on that activity's UI thread. Any exception while building
 * is printed and no dialog appears.
 */
package app.chat.request;

import app.util.CrashReporter;
import app.util.AppUtils;
import app.util.AppHelper;

import app.ui.ActionClickListener2;

import android.app.Dialog;
import android.graphics.Typeface;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;

public final class ConnectionErrorDialog implements Runnable {

	public final BaseActivity activity;
	public final Throwable error;

	public ConnectionErrorDialog(BaseActivity activity, Throwable error) {
		this.activity = activity;
		this.error = error;
	}


	@Override
	public final void run() {
		BaseActivity activity = this.activity;
		try {
			ScrollView scrollView = new ScrollView(activity);
			LinearLayout layout = new LinearLayout(activity);
			// Each view gets a fresh wrap-content params object, assigned back to the same local
			// variable.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(params);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER);
			// 16 dp converted to pixels for this screen's density, used as equal padding on all
			// four sides.
			int padding = AppUtils.dpToPx(activity, 16);
			layout.setPadding(padding, padding, padding, padding);

			TextView messageView = new TextView(activity);
			messageView.setText("Error connecting to server.  Probably you have a temporary network connection problem to our servers. Please change wifi or mobile network and try again ");
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			messageView.setLayoutParams(params);

			TextView detailsLink = new TextView(activity);
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			detailsLink.setLayoutParams(params);
			detailsLink.setTypeface(null, Typeface.BOLD);
			detailsLink.setTextColor(this.activity.getResources().getColor(R.color.blueberryColor));
			detailsLink.setText(Html.fromHtml("<u>" + AppUtils.getString(R.string.translator_show_details) + "</u>"));

			TextView detailsView = new TextView(activity);
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			detailsView.setLayoutParams(params);

			// Server addresses are masked in the shown error details
			CrashReporter reporter = CrashReporter.instance;
			Throwable cause = this.error;
			// Each replaceAll treats its first argument as a regular expression and replaces every
			// match with "@server". Both full base URLs are replaced before the shorter host
			// fragments.
			detailsView.setText(reporter.buildReport(null, cause).replaceAll(AppHelper.getServerBaseUrl(), "@server").replaceAll(AppHelper.getStoredBaseUrl(), "@server").replaceAll("api.service.example", "@server").replaceAll(".service.example", "@server").replaceAll("203.0.113.5", "@server"));

			// The details start hidden; the link's listener receives the details view, the link
			// and the message view.
			detailsView.setVisibility(View.GONE);

			ActionClickListener2 detailsListener = new ActionClickListener2(4, detailsView, detailsLink, messageView, false);
			detailsLink.setOnClickListener(detailsListener);

			layout.addView(messageView);
			layout.addView(detailsLink);
			layout.addView(detailsView);
			scrollView.addView(layout);

			AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedDialog);
			builder.setPositiveButton(AppUtils.getString(R.string.general_okay), new DismissClickListener());
			builder.setView(scrollView);
			builder.setTitle(AppUtils.getString(R.string.info_msg_title));
			Dialog dialog = builder.create();
			// Showing a dialog on a finishing activity can fail for lack of a valid window, so it
			// is skipped then.
			if(!activity.isFinishing()){
				dialog.show();
			}

			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
