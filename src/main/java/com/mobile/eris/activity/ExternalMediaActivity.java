/*
 * Shows one GIPHY GIF full screen. onCreate reads the media id and display name from the intent
 * extras, shows a progress bar and requests the GIF by id; an ExternalMediaCallback, wrapped in an
 * EventRelay, receives the result together with the name. updateGifLayout sizes gifView to the
 * screen width while keeping the original aspect ratio, and it runs again on every configuration
 * change. It reads media and gifView, which onCreate does not assign, so until both are set its
 * exception is caught and reported.
 */
package com.mobile.eris.activity;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;

import app.candy2.EventRelay;
import app.security.SecurityUtilsKt;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import chat.giphy.GiphyClient;

import com.giphy.sdk.core.models.Media;
import com.mobile.android.eris.R;

import pl.droidsonroids.gif.GifImageView;

public class ExternalMediaActivity extends BaseActivity
{
	public Media media = null;
	public MainActivity mainActivity = null;
	public GifImageView gifView;	
	
	@Override
	public final void onConfigurationChanged(final Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		// Resize the GIF for the new screen width
		updateGifLayout();		
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		try
		{
			setContentView(R.layout.activity_external_media);
			
			// The shared CallbackTask payload is expected to be the MainActivity; any other type
			// makes this cast throw, and the catch below reports it.
			mainActivity = (MainActivity)CallbackTask.getInstance().payload;
	
			String mediaId = getIntent().getExtras().getString("GIPHY_MEDIA_ID");
			String imageName = getIntent().getExtras().getString("NAME");
			
			View buttonClose = findViewById(R.id.external_media_back_icon);
			buttonClose.setOnClickListener(new ActivityActionClickListener(this, 2));			
			
			// With no media id, nothing is loaded and only the close button does anything.
			if(!AppUtils.isEmpty(mediaId))
			{
				showProgressBar();

				GiphyClient client = GiphyClient.instance;
				ExternalMediaCallback callback = new ExternalMediaCallback(this, imageName);
				SecurityUtilsKt.ensureInitialized();
				client.apiClient.gifById(mediaId, new EventRelay(callback, 9));
			}
		}
		catch (Throwable e)
		{
			CrashReporter.instance.reportSafely(e, true);
		}
	}

	public final void updateGifLayout()
	{
		try
		{
			Point screenSize = AppUtils.getScreenSize(getApplicationContext());
			
			int width = screenSize.x;
			int realWidth = media.getImages().getOriginal().getWidth();
			int realHeight = media.getImages().getOriginal().getHeight();
			// If the original width is unknown (zero or less), the view falls back to a square.
			int height = width;
			 
			if (realWidth > 0)
			{
				// Integer math, multiplying before dividing: a 480x270 GIF on a 1080-wide screen
				// gives 270*1080/480 = 607.
				height = (realHeight*width)/realWidth;
			} 
			
			gifView.getLayoutParams().width = width;
			gifView.getLayoutParams().height = height;
			
			gifView.requestLayout();
		}
		catch (Exception e)
		{
			CrashReporter.instance.reportSafely(e, true);
		}
	}	

}
