/*
 * Refreshes the login screen's multiple-accounts warning as the user types an email address. It
 * asks the shared login task for the warning only when the field is non-empty and contains an @,
 * and it passes any failure to the crash reporter so the text callback never throws.
 */
package com.mobile.eris.activity;

import android.text.Editable;
import android.text.TextWatcher;

import app.base2.LoginTask;
import app.util.AppUtils;
import app.util.CrashReporter;

public final class EmailTextWatcher implements TextWatcher{

	public final LoginActivity activity;

	public EmailTextWatcher( LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) { }

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) { }

	@Override
	public final void afterTextChanged(Editable s) {
		LoginActivity activity2 = activity;
		try{
			// The @ check keeps partial input from starting a warning lookup on every edit.
			if(activity2.emailField.getText() != null && !AppUtils.isEmptyText(activity2.emailField.getText()) && activity2.emailField.getText().toString().contains("@")){
				((LoginTask)MainActivity.components.loginTask)
				.updateMultipleAccountsWarning(activity2, activity2.emailField.getText().toString());
			}
		}catch(Exception ex){
			CrashReporter.instance.reportSafely(ex, true);
		}
	}
}
