/*
 * Opens the signup screen's date picker dialog when a touch on the watched view is released, and
 * reports any failure instead of letting it escape.
 */
package com.mobile.eris.activity;

import android.view.MotionEvent;
import android.view.View;

import app.util.CrashReporter;

public final class DatePickerTouchListener implements View.OnTouchListener 
{
	public final SignupActivity activity;
	
	public DatePickerTouchListener(SignupActivity c)
	{
		this.activity = c;
	}
	
	@Override
	public final boolean onTouch(View view, MotionEvent event)
	{
		SignupActivity activity = this.activity;
		try
		{
			if (event.getAction() == MotionEvent.ACTION_UP) 
			{
				// The isAdded check stops a second tap from showing the same dialog fragment again
				// while it is still attached.
				if (!activity.pickerDialogs.isAdded()) 
				{
					activity.pickerDialogs.show(activity.getSupportFragmentManager(), "date_picker");
				}
			}
		}
		catch (Exception e)
		{
			CrashReporter.instance.reportSafely(e, true);
		}
		// Returning true consumes every touch event, so the view's own touch handling never runs.
		return true;
	}
}
