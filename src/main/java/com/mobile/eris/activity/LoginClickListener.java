/*
 * Handles the clicks on the login screen, with one listener instance per button and the button's
 * role set by the action code.
 */
package com.mobile.eris.activity;

import android.content.Intent;
import android.view.View;

import app.util.CrashReporter;

public final class LoginClickListener implements View.OnClickListener{

	public final int action;
	public final LoginActivity activity;

	public LoginClickListener(LoginActivity activity, int action) {
		this.action = action;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Action 0 validates and registers. Actions 1 and 2 both open SignupActivity with request
		// code 0. Any other value opens TermsActivity with the broadcasting flag set to false and
		// expects no result. Each branch reports its own failure, so a click never throws.
		switch(action){

		case 0:
			try {
				activity.validateAndRegister();
			} catch (Throwable t) {
				CrashReporter.instance.reportSafely(t, true);
			}
			break;

		case 1:
			BaseActivity boActivity = activity;
			try {
				Intent intent = new Intent(boActivity, SignupActivity.class);
				boActivity.startActivityForResult(intent, 0);
			} catch (Exception e) {
				CrashReporter.instance.reportSafely(e, true);
			}
			break;

		case 2:

			BaseActivity boActivity2 = activity;
			try {
				Intent intent2 = new Intent(boActivity2, SignupActivity.class);
				boActivity2.startActivityForResult(intent2, 0);
			} catch (Exception e) {
				CrashReporter.instance.reportSafely(e, true);
			}
			break;

		default:

			BaseActivity boActivity3 = activity;
			try {
				Intent intent3 = new Intent(boActivity3, TermsActivity.class);
				intent3.putExtra("TYPE_BRODCASTING", false);
				boActivity3.startActivity(intent3);
			} catch (Exception ex) {
				CrashReporter.instance.reportSafely(ex, true);
			}
			break;
		}
	}
}
