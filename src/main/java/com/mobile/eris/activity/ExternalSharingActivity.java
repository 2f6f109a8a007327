/*
 * Receives content shared from other apps and sends it down one of three routes. If there are no
 * URIs, it shows a toast and closes. Image types of any count go to the contact list. A first URI
 * that does not start with "http" is treated as a local video: it is either attached to a live
 * broadcast that is streaming now, or copied into the cache and prepared as a one-clip edit
 * session. Any other URI is downloaded while a cancellable progress dialog is shown. onCreate and
 * handleSharedVideo catch every failure and report it.
 */
package com.mobile.eris.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import app.base2.ActivityStack;
import app.base2.TaskProgressDialog;
import app.base2.TaskProgressModel;
import app.base2.UserSettings;
import app.call.ActionDispatcher;
import app.call.CacheFileManager;
import app.mediaedit.MediaClipList;
import app.mediaedit.ProcessTask;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;

import com.mobile.android.eris.R;

import java.io.File;
import java.util.ArrayList;

public class ExternalSharingActivity extends BaseActivity 
{
	/**
	 * A raw list filled from the incoming intent; its elements are later cast to Uri and
	 * Parcelable.
	 */
	public ArrayList mediaUris = new ArrayList();
	public float lastProgress;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        try
        {
        	mediaUris = CallbackTask.parseSharedUris(this, this.getIntent(), false);
        	// Null and empty results are handled the same way: an error toast, then the activity
        	// closes.
        	if (mediaUris == null || mediaUris.size() == 0)
        	{
            	showToast(AppUtils.getLocalizedString(this, R.string.general_error_empty_value));
            	finish();
            	return;
        	}
        	
        	// Every image MIME type, whether one image or many, goes to the contact list, and this
        	// activity closes right after starting it.
        	if (this.getIntent().getType().startsWith("image/"))
    		{
    			shareToContacts();
        		finish();
    			return;
    		}
        	
        	// Only the first URI picks the route. The "http" prefix also matches "https" links.
        	String uriSourceString = ((Uri)mediaUris.get(0)).toString();
        	if(uriSourceString == null || !uriSourceString.startsWith("http")) //if it is not a link to download
        	{
        		handleSharedVideo();
        		return;
        	}
        	
        	String subject = getIntent().getStringExtra(Intent.EXTRA_SUBJECT);
        	String message = AppUtils.getString(R.string.sharing_download_info);
        	TaskProgressModel progressModel = TaskProgressDialog.newModel(this);
    		progressModel.title = message;
    		progressModel.cancelButtonVisible = true;
    		progressModel.maxValue = 10;
    		TaskProgressDialog def = progressModel.owner;
    		def.show(true);
        	
        	// The download id returned here is given to the dialog's cancel listener, so
        	// cancelling the dialog can act on this exact download.
        	long downloadId = CallbackTask.getInstance().enqueueDownload(this, uriSourceString, new PermissionResultCallback(this, def, 1), null, subject, message);
			def.cancelListener = new DownloadCompleteListener(this, downloadId, 0);
        }
        catch(Throwable e)
		{
			CrashReporter.instance.reportSafely(e, true);
		}
	}

	public final void shareToContacts()
	{
		Intent contactList = new Intent(this, ContactListActivity.class);
		
		// A single item is sent as ACTION_SEND with one EXTRA_STREAM, and several as
		// ACTION_SEND_MULTIPLE with the whole list. These are the standard Android share forms.
		if (mediaUris.size() == 1)
		{
			contactList.putExtra(Intent.EXTRA_STREAM, (Parcelable)mediaUris.get(0));
			contactList.setAction(Intent.ACTION_SEND);
		}
		else 
		{
			contactList.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mediaUris);
			contactList.setAction(Intent.ACTION_SEND_MULTIPLE);
		}
		
		contactList.putExtra("sharing_realpaths", "true");
		contactList.setType(getIntent().getType());
		
		// A direct-share shortcut id is passed on only when the incoming intent carried one.
		if(getIntent().getExtras() != null && getIntent().getExtras().getString("android.intent.extra.shortcut.ID") != null)
		{
			contactList.putExtra("android.intent.extra.shortcut.ID", getIntent().getExtras().getString("android.intent.extra.shortcut.ID"));
		}
		
		startActivity(contactList);
	}

	public final void handleSharedVideo()
	{
		try 
		{
			LiveVideoBroadcastActivity liveActivity = ActivityStack.findActivityByClass(LiveVideoBroadcastActivity.class);
			
			// The video goes to the live stream only when a broadcast activity is on the stack and
			// its connection is streaming now; in every other case it goes to the editor.
			if (liveActivity != null && liveActivity.broadcastController.getConnection().isStreamingNow()) 
			{
				attachVideoToLiveStream(liveActivity);
			} 
			else 
			{
				prepareVideoForEdit();
			}
		}
		catch (Exception e) 
		{
			CrashReporter.instance.reportSafely(e, true);
		}
	}

	public final void attachVideoToLiveStream(LiveVideoBroadcastActivity liveActivity) throws java.io.IOException
	{
		// The URI string is used directly as a file path.
		File sourceFile = new File(((Uri) mediaUris.get(0)).toString());
		File targetFile = CacheFileManager.getCacheFile("telbelor_recorded_video");
		// Any earlier cached recording is deleted, so the copy always starts with an empty target.
		if (targetFile.exists()) 
		{
			targetFile.delete();
		}
		
		CacheFileManager.copyFile(this, sourceFile, targetFile);
		liveActivity.broadcastController.getFaceMaskSettings().restartVideoSharing(targetFile.getAbsolutePath(), sourceFile.getAbsolutePath());
		// The broadcast activity is restarted so it takes up the new video-sharing source, and
		// then this activity closes.
		CallbackTask.getInstance().restartActivity(liveActivity, LiveVideoBroadcastActivity.class);
		finish();
	}

	/**
	 * Builds a one-clip list: targetFile is the cached copy, sourceFile is the temp file
	 * telbelor_updated_video, and the length is capped at 60000 ms.
	 */
	public final void prepareVideoForEdit() throws java.io.IOException
	{
		final int maxDuration = 60000;
		MediaClipList mediaClipList = new MediaClipList();
		mediaClipList.clips = new ArrayList();
		final ProcessTask processTask = new ProcessTask();
		
		mediaClipList.clips.add(processTask);
		processTask.mediaType = 7;
		final File sourceFile = new File(((Uri) mediaUris.get(0)).toString());
		
		File targetFile = CacheFileManager.getCacheFile("telbelor_recorded_video");
		if (targetFile.exists()) {
			targetFile.delete();
		}
		
		CacheFileManager.copyFile(this, sourceFile, targetFile);
		processTask.targetFile = targetFile;
		
		// The duration is narrowed to int milliseconds. A negative value is possible, and the
		// transcode call further down handles it.
		int duration = (int)CacheFileManager.getVideoDuration(sourceFile.getAbsolutePath());
		final File updatedFile = CacheFileManager.getTempFile("telbelor_updated_video");
		if (updatedFile.exists()) 
		{
			updatedFile.delete();
		}
		
		processTask.sourceFile = updatedFile;
		// Example: a 90000 ms video gets durationMs 60000, and a 45000 ms video keeps 45000.
		if (duration > maxDuration) 
		{
			processTask.durationMs = 60000;
		} 
		else 
		{
			processTask.durationMs = duration;
		}
		
		ProcessTask task = mediaClipList.clips.get(0);
		task.sourceFile = updatedFile;
		TaskProgressModel progressModel = TaskProgressDialog.newModel(this);
		progressModel.title = AppUtils.getString(R.string.media_task_progress_loadingvideo_title);
		progressModel.cancelButtonVisible = true;
		progressModel.maxValue = 10;
		// lastProgress is reset to 0 before each preparation starts.
		this.lastProgress = 0.0F;
		final TaskProgressDialog def = progressModel.owner;
		
		final MediaClipList mediaClipListFinal = mediaClipList;
		
		// Start the clip processing; when it is not started the video is copied on a worker thread.
		final boolean needProcess = new ActionDispatcher(this,
		       new CallbackTask(this, 15,
		       mediaClipListFinal, def)).transcodeIfNeeded(def, sourceFile, updatedFile, duration < 0 ? task.durationMs.intValue() : duration, maxDuration, true);
		
		// The spinner is started before the copy thread, so progress is visible while FileCopyTask
		// fills updatedFile.
		if (!needProcess) 
		{
			def.show(false);
			def.progressView.startSpinning();
			new Thread(new FileCopyTask(this, sourceFile, updatedFile, def, mediaClipListFinal, 0)).start();
		}
	}

	/**
	 * Opens the editor with the clip list in the "mediaInfo" extra. The custom transition must
	 * come after startActivity to apply to it, and the sharing activity then closes.
	 */
	public static void processClip(ExternalSharingActivity activity, final MediaClipList mediaClipList) 
	{
		Intent mediaInfo = new Intent(activity, TelbeLorEditActivity.class);
		mediaInfo.putExtra("mediaInfo", mediaClipList);
		activity.startActivity(mediaInfo);
		UserSettings.getInstance();
		activity.overridePendingTransition(R.anim.activity_animate_diagonal_right_enter,
				R.anim.activity_animate_diagonal_right_exit);
		activity.finish();
	}
	
}
