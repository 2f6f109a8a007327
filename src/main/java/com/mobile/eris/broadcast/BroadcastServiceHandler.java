/*
 * Tracks whether the broadcast activity is paused and reacts to it. A qualifying pause tells the
 * service, shows a one-time warning, may mark the broadcaster busy over the socket and schedules
 * finishActivityRunnable to close the activity after 300000 ms (five minutes). onResume clears the
 * flag, cancels that runnable and restores normal status when the last status was 450. The
 * runnable checks the shared paused field again, so a resume before the delay keeps the activity
 * open.
 */
package com.mobile.eris.broadcast;

import android.os.Handler;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.StringUtil;

public class BroadcastServiceHandler {
	LiveVideoBroadcastActivity currentActivity;
	
	BroadcasterService broadcasterService;
	
	public BroadcastServiceHandler(LiveVideoBroadcastActivity currentActivity, BroadcasterService broadcasterService) {
		this.broadcasterService = broadcasterService;
		this.currentActivity = currentActivity;
	}
	public BroadcasterService getBroadcasterService() {
		return broadcasterService;
	}
	public void setBroadcasterService(BroadcasterService broadcasterService) {
		this.broadcasterService = broadcasterService;
	}
	boolean paused;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this object, so
	 * construction must happen on a looper thread.
	 */
	Handler handler = new Handler();
	Runnable finishActivityRunnable = new Runnable() {
		@Override
		public void run() {
			if(paused && currentActivity != null){
				currentActivity.finish();
			}
		}
	};
	
	
	boolean cameraPausedWarningDisplayed;
	/**
	 * The parameter shadows the field: the field is always set to true, while the branch runs only
	 * when the parameter is false and pausedOrientation is 1.
	 */
	public void onPause(int pausedOrientation, boolean paused) {
		try {
			this.paused = true;
			
			if(pausedOrientation == 1 && broadcasterService != null && !paused) {
				broadcasterService.setActivityPaused(this.paused);
				
				if(currentActivity != null && !cameraPausedWarningDisplayed){ // activity is finished if still paused after 5 minutes
					cameraPausedWarningDisplayed = true;
					currentActivity.showToast(StringUtil.getString(currentActivity, R.string.broadcast_camera_paused), 7000);
				}
				
				// Busy status is sent only when no photo is being shared.
				if(!getBroadcasterService().isPhotoSharedNow()) {
					currentActivity.getBroadcastViewHandler().getBroadcastSocket().notifyStatusBusy();
				}
				// Each qualifying pause posts another copy; onResume's removeCallbacks cancels all
				// of them.
				handler.postDelayed(finishActivityRunnable, 300000L);
			}
		}
		catch (Exception e) {
			ExceptionHandler.getInstance().handle(e);
		}
	}
	/**
	 * Acts only when pausedOrientation is 1 and a service is present; the paused field is cleared
	 * in every case.
	 */
	public void onResume(int pausedOrientation) {
		try {
			this.paused = false;
			if(pausedOrientation == 1 && broadcasterService != null){
				broadcasterService.setActivityPaused(this.paused);
				
				handler.removeCallbacks(finishActivityRunnable);
				// Normal status is restored only when the last status sent was 450.
				if(currentActivity.getBroadcastViewHandler().getBroadcastSocket().getLastBroadcasterStatus() 
						== 450){
					currentActivity.getBroadcastViewHandler().getBroadcastSocket().notifyStatusNormal();
				}
			}
		}
		catch (Exception e) {
			ExceptionHandler.getInstance().handle(e);
		}
	}
	/**
	 * Tells the service the broadcaster finished and shows the ended toast, even when there is no
	 * service.
	 */
	public void finish() {
		try{
			if(broadcasterService != null) {
				broadcasterService.doOnBroadcasterFinish(true);
			}
			
			currentActivity.showToast(R.string.live_stream_ended);
		}
		catch (Exception e) {
			ExceptionHandler.getInstance().handle(e);
		}
	}
	
	public boolean isCameraPausedWarningDisplayed() {
		return cameraPausedWarningDisplayed;
	}
	
	public void setCameraPausedWarningDisplayed(boolean cameraPausedWarningDisplayed) {
		this.cameraPausedWarningDisplayed = cameraPausedWarningDisplayed;
	}

}
