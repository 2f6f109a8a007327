/*
 * Starts, binds and stops BroadcasterService for the broadcast activity and builds its foreground
 * notification. startAndBindServices first downloads the broadcaster's small profile image. When
 * the bitmap arrives, a new thread stores it and calls triggerServiceStart, which starts the
 * service if it is not running and binds the activity to it. getForegroundNotification uses the
 * stored bitmap, which is only set by that download callback.
 */
package com.mobile.eris.broadcast;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.alert.NotifyReceiver;
import com.mobile.eris.cons.GlobalParams;
import com.mobile.eris.custom.BitmapCallback;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.img.ImageUtil;
import com.mobile.eris.misc.CommonUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.Broadcast;

public class BroadcastServiceManager {
	/**
	 * Made with the no-argument constructor, so it has no activity or broadcast.
	 */
	static BroadcastServiceManager instance = new BroadcastServiceManager();
	
	LiveVideoBroadcastActivity currentActivity;
	Bitmap broadcastProfileImageBitmap;
	Broadcast broadcast;
	
	public static BroadcastServiceManager getInstance() {
		return instance;
	}
	
	public BroadcastServiceManager(){
		
	}
	
	public BroadcastServiceManager(LiveVideoBroadcastActivity broadcastActivity, Broadcast broadcast) {
		this.currentActivity = broadcastActivity;
		this.broadcast = broadcast;
	}
	/**
	 * Building the notification from a null activity or broadcast throws; the catch then returns a
	 * blank Notification, so callers always get a non-null result.
	 */
	public Notification getForegroundNotification() {
		try {
	    	return new NotifyReceiver().getNotification(currentActivity.getApplicationContext(), GlobalParams.TYPE_BRODCASTING, broadcast.getPerson().getName(), 
	    	    		broadcast.getProfileId(), StringUtil.getString(R.string.broadcast_notification_streaming), broadcastProfileImageBitmap, true);
	    }
	    catch (Exception e) {
	    	ExceptionHandler.getInstance().handle(e);
	    }
	    
	    return new Notification();
	}
	
	/**
	 * From Android O on, the service is started with startForegroundService. The bind uses flag 0,
	 * which does not create the service, so the start above must come first.
	 */
	private void triggerServiceStart(final Context context) {
		if(context != null) {
			try {
			    if(! CommonUtil.isServiceRunning(context, BroadcasterService.class)) {
			    	Intent intent = new Intent(context, BroadcasterService.class);
			    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				    	context.startForegroundService(intent);
			    	}
			    	else {
			    		context.startService(intent);
			    	}
			    }
			    // Binding always goes through currentActivity, whatever context was passed in.
			    Intent broadcasterIntent = new Intent(currentActivity, BroadcasterService.class);
			    currentActivity.bindService(broadcasterIntent, currentActivity.serviceConnectionListener, 0);
			}
			catch (Exception e) {
				ExceptionHandler.getInstance().handle(e);
			}
		}
	}
	
	public void startAndBindServices(final Context context) {
		try {
			// Does nothing when there is no broadcast.
			if(broadcast != null) {
				String profilePhotoUrl = CommonUtil.getBaseUrl() + "/image" + "?personId="+broadcast.getProfileId()+"&smallImage=true";
				ImageViewObserver mImage = new ImageViewObserver(currentActivity.getApplicationContext());
				mImage.setImageChangeListener(new BitmapCallback() {
					@Override
					public void onBitmapReady(Bitmap bitmap) {
						// The bitmap is stored before triggerServiceStart, so it is in place by
						// the time the service is started.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									broadcastProfileImageBitmap = bitmap;
									triggerServiceStart(context);
								}
								catch (Exception e) {
									ExceptionHandler.getInstance().handle(e);
								}
								
							}
						}).start();
					}
				});
				// The service is started only from the callback above, so starting depends on this
				// download completing.
				ImageUtil.getInstance().downloadImage(profilePhotoUrl, mImage, "loadAsBitmap");
			}
		}
		catch (Exception e) {
			ExceptionHandler.getInstance().handle(e);
		}
	}
	
	/**
	 * Unbinds first when an activity is present, then stops the service only if it is running;
	 * errors are reported through the exception handler.
	 */
	public void stopServices(Context context) {
		try {
			if(currentActivity != null) {
				currentActivity.unbindService(currentActivity.serviceConnectionListener);
			}
			if(CommonUtil.isServiceRunning(context, BroadcasterService.class)){
	    		Intent intent = new Intent(context, BroadcasterService.class);
	        	context.stopService(intent);
	    	}
		}
		catch (Exception e) {
			ExceptionHandler.getInstance().handle(e);
		}
	}
}
