/*
 * One listener class serves two signup buttons. Kind 0 runs the signup and reports any failure;
 * every other kind closes the activity.
 */
package com.mobile.eris.activity;

import android.view.View;

import app.util.CrashReporter;

public final class SignupClickListener implements View.OnClickListener 
{
	public final SignupActivity activity;
	public final int kind;
	
	public SignupClickListener(SignupActivity c, int kind)
	{
		this.kind = kind; this.activity = c;
	}
	
	@Override
	public final void onClick(View v)
	{
		switch(kind)
		{
			case 0:
			{
				try
				{ 
					activity.signup();
				} 
				catch (Throwable e)
				{
					CrashReporter.instance.reportSafely(e, true);
				}
				break;
			}
			default:
			{
				// This branch has no try block, unlike the signup branch.
				activity.finish();
				break;
			}
		}
	}
}
