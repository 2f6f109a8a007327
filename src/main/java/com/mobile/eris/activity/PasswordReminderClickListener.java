/*
 * Opens a password-reminder dialog when clicked. The dialog is pre-filled with the login screen's
 * current email text and gets focus on that input. Send hands the input to a confirm listener with
 * code 3, and Cancel uses a dismiss listener with code 7.
 */
package com.mobile.eris.activity;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import app.util.AppUtils;
import app.util.CrashReporter;

import com.mobile.android.eris.R;

public final class PasswordReminderClickListener implements View.OnClickListener{

	public final LoginActivity loginActivity;
	public final LoginActivity activity;

	public PasswordReminderClickListener( LoginActivity loginActivity, LoginActivity activity) {
		this.loginActivity = loginActivity;
		this.activity = activity;
	}

	@Override
	public final void onClick(View viewAux) {

		// Two references are kept: activity supplies the context for inflating and for the dialog
		// builder, while a supplies the email text. The caller may pass the same instance for
		// both.
		LoginActivity activity = this.activity;
		LoginActivity a = loginActivity;
		try {
			View view = LayoutInflater.from(activity).inflate(R.layout.passwordreminder_view, null);

			final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedDialog);
			builder.setView(view);

			AppCompatEditText emailInput = ((AppCompatEditText) view.findViewById(R.id.editTextEmailInput));
			emailInput.setText(a.emailText);
			emailInput.requestFocus();

			builder.setTitle(R.string.login_forgotpassword)
			.setPositiveButton(AppUtils.getString(R.string.loginl_send_password), new MultiDialogConfirmListener(this, emailInput, 3) )
			.setNegativeButton(AppUtils.getString(R.string.general_cancel), new DialogDismissListener(7));
			builder.create().show();

		} catch (Exception ex) {
			CrashReporter.instance.reportSafely(ex, true);
		}
	}
}
