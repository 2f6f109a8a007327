/*
 * Holds the signup form values until a prerequisite step completes. It then sends request 5
 * through the object held in MainActivity.components.context, passing those values and the
 * activity's gender value.
 */
package com.mobile.eris.activity;

import app.storage.ImageLoader;
import app.util.CompletionListener;
import app.util.CrashReporter;

public final class SignupRequestCallback implements CompletionListener {
	
	public final SignupActivity activity;
	public final String firstName, lastName, email, password;

	public SignupRequestCallback(SignupActivity activity, String firstName, String lastName, String email, String password){
		this.activity = activity;
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
		this.password = password;
	}
	@Override
	public final void onComplete2() {
		try{
			((ImageLoader)MainActivity.components.context)
			.sendRequest(activity, 
					5, false, firstName, lastName, email, password, activity.genderValue);
		} catch (Exception ex) {
			// This uses report rather than reportSafely, the call used elsewhere in these files.
			CrashReporter.instance.report(ex);
		}
	}
}
