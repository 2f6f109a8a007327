/*
 * Reacts to pause, resume and end events of a live broadcast by updating the publisher, the
 * broadcast message handler and a delayed timeout. Pausing sets the flag, tells the publisher, may
 * send setting 450 and posts the timeout task five minutes ahead. Resuming clears the flag,
 * answers an earlier 450 with 452 and cancels that task. Ending stops streaming, sends command
 * 402, restores audio and releases the live session, and each handler reports its own exceptions
 * instead of throwing.
 */
package app.broadcast;

import android.os.Handler;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.broadcast.BroadcasterService;

import net.ossrs.yasea.SrsPublisher;

import app.broadcast2.BroadcastController;
import app.effect.LiveSession;
import app.util.AppGlobals.ErrorReporter;

public final class BroadcastStateHandler
{
	public LiveVideoBroadcastActivity activity;
	public BroadcasterService service;
	// Task posted five minutes after the stream is paused.
	public BroadcastTaskRunnable timeoutTask;
	/**
	 * Runs timeoutTask: onStreamPaused posts it here and onStreamResumed removes it, so both must
	 * use this same handler and task.
	 */
	public Handler handler;
	public boolean stopping;
	// Reveal if the stream has been paused.
	public boolean paused;
	
	public final void onStreamResumed(int streamType)
	{
		LiveVideoBroadcastActivity activity = this.activity;
		try
		{
			paused = false;
			// Only stream type 1 goes on to touch the service; other types just clear the paused
			// flag.
			if (streamType != 1) return;
		}
		catch (Exception exception)
		{
			ErrorReporter.instance.report(exception, true);
			return;
		}
		BroadcasterService service = this.service;
		if (service == null) return;
		try
		{
			BroadcastMessageHandler messageHandler = activity.broadcastController.messageHandler;
			// Code 450 is the one sent in onStreamPaused, so 452 is sent only when resuming after
			// such a pause.
			if (messageHandler.lastRequestCode == 450) messageHandler.sendCurrentSetting(452);
			LiveBroadcaster serviceHelper = service.serviceHelper;
			SrsPublisher publisher = serviceHelper.publisher;
			if (publisher != null) publisher.setActivityPaused(paused);
			Handler handler = this.handler;
			// Cancels the pending five-minute timeout; removing a task that was never posted does
			// nothing.
			handler.removeCallbacks(timeoutTask);
		}
		catch (Exception exception)
		{
			ErrorReporter.instance.report(exception, true);
		}
	}
	
	public final void onStreamPaused(int streamType, boolean mediaStream)
	{
		try
		{
			paused = true;
			if (streamType != 1) return;
			
			BroadcasterService service = this.service;
			// For a media stream the publisher is left as it is and no timeout is scheduled.
			if (service == null || mediaStream) return;
			LiveBroadcaster serviceHelper = service.serviceHelper;
			SrsPublisher publisher = serviceHelper.publisher;
			if (publisher != null) publisher.setActivityPaused(true);
		}
		catch (Exception exception)
		{
			ErrorReporter.instance.report(exception, true);
			return;
		}
		
		LiveVideoBroadcastActivity activity = this.activity;
		try
		{
			if (activity != null && !stopping)
			{
				stopping = true;
			}
			BroadcasterService service = activity.getActiveService();
			LiveBroadcaster serviceHelper = service.serviceHelper;
			if (serviceHelper.publisher == null 
					|| serviceHelper.publisher.getPhotoShareInfo() == null 
					|| serviceHelper.publisher.getPhotoShareInfo().isScreenShare())
			{
				BroadcastMessageHandler messageHandler = activity.broadcastController.messageHandler;
				messageHandler.sendCurrentSetting(450);
			}
			Handler handler = this.handler;
			BroadcastTaskRunnable timeoutTask = this.timeoutTask;
			// 5 * 60 * 1000 = 300000 ms, so the task runs five minutes after the pause unless a
			// resume removes it first.
			handler.postDelayed(timeoutTask, 5 * 60 * 1000);
		}
		catch (Exception exception)
		{
			ErrorReporter.instance.report(exception, true);
		}
	}
	
	public final void onStreamEnded(boolean mediaStream)
	{
		try
		{
			BroadcasterService service = this.service;
			if (service != null)
			{
				LiveBroadcaster serviceHelper = service.serviceHelper;
				// Streaming is stopped before the 402 command is sent and the session is released.
				serviceHelper.stopStreaming(true, mediaStream);
				LiveVideoBroadcastActivity activity = serviceHelper.activity;
				if (activity != null)
				{
					BroadcastMessageHandler messageHandler = activity.broadcastController.messageHandler;
					messageHandler.sendCommand(activity.broadcastController.broadcast.getId(), "", 402);
				}
				serviceHelper.restoreAudioMode();
				BroadcastController textureInterceptor = serviceHelper.textureInterceptor;
				if (textureInterceptor != null)
				{
					LiveSession session = (LiveSession) textureInterceptor.helper;
					session.release(true);
				}
			}
			activity.showToast(R.string.live_stream_ended);
		}
		catch (Exception exception)
		{
			ErrorReporter.instance.report(exception, true);
		}
	}
}
