/*
 * Confirm button on the map screen. In location-picking mode it returns the coordinates of the map
 * centre as the activity result and closes. Otherwise it takes a snapshot of the map and passes
 * the bitmap to MapSnapshotSaver, which uploads it.
 */
package com.mobile.eris.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import app.ui.ChatInputPanel;
import app.util.CrashReporter;

public final class LocationConfirmClickListener implements View.OnClickListener 
{
	public final LocationMapActivity activity;
	public final ChatInputPanel model;
	public final ImageView button;

	public LocationConfirmClickListener(LocationMapActivity c, ImageView button, ChatInputPanel model)
	{
		this.activity = c;
		this.button = button;
		this.model = model;
	}
	
	@Override
	public final void onClick(View arg0) 
	{
		LocationMapActivity activity = this.activity;
		try
		{
			// The button is disabled first, so repeated taps cannot start a second snapshot or
			// finish the activity twice.
			button.setEnabled(false);
			if(activity.obtainLocation)
	   		{
	   			Intent returnIntent = new Intent();
	   			// The camera target is the point at the centre of the visible map.
	   			returnIntent.putExtra("lat", activity.map.getCameraPosition().target.latitude);
				returnIntent.putExtra("lng", activity.map.getCameraPosition().target.longitude);
				activity.setResult(Activity.RESULT_OK, returnIntent);
				activity.finish();
				return;
	   		}
			activity.map.snapshot(new MapSnapshotSaver(this));
		}
		catch (Exception e)
		{
			CrashReporter.instance.reportSafely(e, true);
		}
	}
}
