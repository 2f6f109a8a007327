/*
 * Uploads, downloads and removes message media files, reporting outcomes through a single
 * Listener. Upload and removal run through the remote client's IRemoteExecutor callbacks:
 * onPreExecute builds the removal URL, and onPostExecute reports the upload result to the listener
 * saved by uploadMediaFile. Downloads use their own DownloadExecutor, save the bytes locally, then
 * request removal of the server copy. Because each upload overwrites the listener field, only the
 * latest upload's listener hears the result.
 */
package com.mobile.eris.media;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.common.ActivityStateManager;
import com.mobile.eris.cons.RemoteActionTypes;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.CommonUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.FileUtil;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.RemoteResult;
import com.mobile.eris.remote.DownloadExecutor;
import com.mobile.eris.remote.IRemoteExecutor;

public class MediaProxy implements IRemoteExecutor{
	
	public static interface Listener{
		public void onCompleted(boolean isSuccessful);
	}
	
	ProgressDialog mProgressDialog;
	/**
	 * Set by uploadMediaFile and read in onPostExecute.
	 */
	MediaProxy.Listener listener = null;
	
	private void showProgress(){
		BaseActivity context = ActivityStateManager.getInstance().getCurrentActivity();
		if(mProgressDialog==null){
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setMessage(StringUtil.getString(R.string.general_wait));
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(false);
		}
		mProgressDialog.show();
	}
	
	private void hideProgress(){
		if(mProgressDialog != null){
			mProgressDialog.dismiss();
		}
	}
	
	/**
	 * If the upload cannot be started, the listener is told false at once. Otherwise the result
	 * arrives later in onPostExecute. Ids pass through String.valueOf, so a null id becomes the
	 * text "null".
	 */
	public void uploadMediaFile(MediaProxy.Listener bListener, Long profileId, String filePath, String mediaType, Long msgId, Long ownerId) throws Exception{
		try {
			this.listener = bListener;
			ActivityUtil.getInstance().getMainActivity().getDelegator().getClient()
					.uploadFile(this, RemoteActionTypes.UPLOAD_MEDIA, String.valueOf(profileId), filePath, 
							mediaType, String.valueOf(msgId), String.valueOf(ownerId));
		} catch (Throwable e) {
			ExceptionHandler.getInstance().handle(e);
			if(bListener != null){
				bListener.onCompleted(false);
			}
		}
	}
	
	/**
	 * For example, profileId "7", msgId "9" and mediaType "img" give the base URL plus
	 * "/fileUpload?action=mediaDownload&profileId=7&msgId=9&mediaType=img". The values are
	 * concatenated without encoding.
	 */
	public void downloadMediaFile(final MediaProxy.Listener bListener, final String profileId, final String msgId, final String mediaType) throws Exception{
		try{
			String url = CommonUtil.getBaseUrl() + "/fileUpload?action=mediaDownload&profileId="
					+ profileId + "&msgId=" + msgId + "&mediaType=" + mediaType;
			DownloadExecutor.Listener downloadListener = new DownloadExecutor.Listener(){

				@Override
				public void onCompleted(byte[] result) {
					try{
						// The local write comes first, so the server copy is removed only after
						// the file is saved and the listener is told. If the write fails, the
						// listener is told it failed and the removal does not run.
						FileUtil.toFile(result, MediaCapturer.getFile(msgId, null));
						bListener.onCompleted(true);
						deleteMediaFile(profileId, msgId, mediaType);
					}
					catch (Throwable e) {
						ExceptionHandler.getInstance().handle(e);
						bListener.onCompleted(false);
					}
				}
				
			};
			DownloadExecutor downloader = new DownloadExecutor(downloadListener, url);
			// From API 11 the task runs on the shared thread pool, so it can run alongside other
			// AsyncTasks. Older platforms use plain execute.
			if(Build.VERSION.SDK_INT >= 11){
				downloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
			}else{
				downloader.execute(new String[]{});
			}
		}
		catch (Throwable e) {
			ExceptionHandler.getInstance().handle(e);
		}
	}
	
	/**
	 * Failures go to ExceptionHandler and are not rethrown, despite the throws clause.
	 */
	public void deleteMediaFile(String profileId, String msgId, String mediaType) throws Exception{
		try {
			ActivityUtil.getInstance().getMainActivity().getDelegator().getClient()
			.startAsyncRemoteCall(this, RemoteActionTypes.REMOVE_MEDIA, profileId, msgId, mediaType);
		} catch (Throwable e) {
			ExceptionHandler.getInstance().handle(e);
		}
	}

	@Override
	public String onPreExecute(MainActivity context, int actionType, Object... params) throws Exception {
		// The parameter order is profileId, msgId, mediaType, matching deleteMediaFile.
		if(actionType==RemoteActionTypes.REMOVE_MEDIA){
			return StringUtil.getString(R.string.server_msg_removemedia) + "?profileId=" + params[0] + "&msgId=" + params[1] +
					"&mediaType=" + params[2];
		}
		return null;
	}

	@Override
	public void onPostExecute(MainActivity context, int actionType, RemoteResult result)
			throws Exception {
		// A null result counts as failure rather than throwing.
		if(actionType==RemoteActionTypes.UPLOAD_MEDIA){
			if(this.listener != null){
				// Reports success only when the result says so.
				listener.onCompleted(result != null && result.isSuccessful());
			}
		}else if(actionType==RemoteActionTypes.REMOVE_MEDIA){
			if( result != null){
				result.isSuccessful();
			}
		}
	}

}
