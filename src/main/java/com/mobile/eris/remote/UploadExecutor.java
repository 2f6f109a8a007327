/*
 * Uploads files through FileTransfer on a background thread and reports the outcome to
 * client.completeFileUpload. onPreExecute shows a spinner dialog on the current activity.
 * doInBackground reads the URL, pipe-separated file names, chunk size, an optional material id and
 * an optional language code from its string arguments. It then branches on actionType: profile
 * photos upload every listed file and collect the returned file ids, while media uploads send only
 * the first file. onPostExecute passes the result to the client and dismisses the dialog.
 * FileTransfer gets this task, and the single-Integer onProgressUpdate updates that shared dialog.
 */
package com.mobile.eris.remote;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.common.ActivityStateManager;
import com.mobile.eris.cons.RemoteActionTypes;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.FileTransfer;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.RemoteResult;

import org.json.JSONObject;

public class UploadExecutor extends AsyncTask<String, Integer, RemoteResult>{
	Client client=null;
	int actionType;
	IRemoteExecutor iRemoteExecutor;
	ProgressDialog uploadingProgressBar;
	public UploadExecutor(){
		
		
	}
	
	public UploadExecutor(	Client client ){
		super();
		this.client = client;
		
	}

	public UploadExecutor(Client client,int actionType,IRemoteExecutor iRemoteExecutor){
		this.client = client;
		this.actionType = actionType;
		this.iRemoteExecutor = iRemoteExecutor;
	}

	/**
	 * A null object gives an empty RemoteResult rather than null. When the object is present,
	 * "successful" and "msg" must exist, otherwise a JSONException is thrown.
	 */
	public RemoteResult getRemoteResult(JSONObject jsonObject) throws Exception{
		RemoteResult remoteResult = new RemoteResult();
		if(jsonObject == null) return remoteResult;
		remoteResult.setSuccessful(jsonObject.getBoolean("successful"));
		remoteResult.setMsg(jsonObject.getString("msg"));
		remoteResult.setJson(jsonObject);
		return remoteResult;
	}



	@Override
	protected void onPreExecute() {
		// The dialog is attached to whatever activity ActivityStateManager reports as current,
		// which need not be the client's main activity.
		final BaseActivity currentActivity = ActivityStateManager.getInstance().getCurrentActivity();
		currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				uploadingProgressBar = new ProgressDialog(currentActivity);
				uploadingProgressBar.setIndeterminate(false);
				// No cancel listener is set, so dismissing the dialog leaves the upload running.
				uploadingProgressBar.setCancelable(true);
				uploadingProgressBar.setMessage(StringUtil.getString(R.string.general_wait));
				uploadingProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				uploadingProgressBar.show();
			}
		});
	}

	@Override
	protected RemoteResult doInBackground(String... actionTypesAndURLs) {
		try{
			// Argument order is URL, file names, chunk size, optional material id, optional
			// language code. Fewer than three arguments throws an index error, which the catch
			// turns into a null result.
			String requestUrl = actionTypesAndURLs[0];
			String fileNames = actionTypesAndURLs[1];
			String chunkSize = actionTypesAndURLs[2];
			String eduMaterialId = null;
			if(actionTypesAndURLs.length>=4){
				eduMaterialId = actionTypesAndURLs[3];
			}
			// When the fifth argument is absent or empty, langCode stays an empty string.
			// eduMaterialId, by contrast, stays null when absent.
			String langCode = "";
			if(actionTypesAndURLs.length>=5 && !StringUtil.isEmpty(actionTypesAndURLs[4])){
				langCode = actionTypesAndURLs[4];
			}
			FileTransfer fileTransfer = null;
			StringBuilder fileIds = new StringBuilder();
			RemoteResult remoteResult = null;
			if (RemoteActionTypes.PHOTO_UPLOAD_FOR_PROFILE == actionType) {
				 // Each name is uploaded in turn to the same URL, and empty files are skipped.
				 // remoteResult keeps only the last upload's result, while fileIds accumulates.
				 // For example, "a.jpg|b.jpg" returning ids 11 and 12 gives "11|12|".
				 for(String fileName : fileNames.split("\\|")) {
					 fileTransfer  = new FileTransfer(this, client.getMainActivity(), fileName, chunkSize, null, null);
					 if(fileTransfer.getFileSize()>0){
						 remoteResult = getRemoteResult(fileTransfer.transferFile(requestUrl));
						 // A successful reply without a "data" object throws, which abandons the
						 // remaining files and returns null.
						 if(remoteResult != null && remoteResult.isSuccessful() && !remoteResult.getJson().getJSONObject("data").isNull("fileId")){
							 fileIds.append(remoteResult.getJson().getJSONObject("data").getLong("fileId")+"|");
						 }
					 }
				 }
			} else if (RemoteActionTypes.UPLOAD_MEDIA == actionType) {
				// Only files[0] is sent, and any further names are ignored.
				String[] files = fileNames.split("\\|");
				fileTransfer  = new FileTransfer(this, client.getMainActivity(), files[0], chunkSize,eduMaterialId,langCode);
				if(fileTransfer.getFileSize()>0){
					remoteResult = getRemoteResult(fileTransfer.transferFile(requestUrl));
				}
			}
			// fileIds is empty for media uploads. For an unrecognised action type, remoteResult
			// stays null and nothing is put.
			if(remoteResult != null && remoteResult.getJson() != null) remoteResult.getJson().put("fileIds", fileIds); 
			return remoteResult;
		}catch(Throwable ex){
			ExceptionHandler.getInstance().handle(ex);
		}
		return null;
	}
	
	/**
	 * This single-Integer overload is separate from the varargs callback below, and only the
	 * varargs one is what AsyncTask's publishProgress invokes.
	 */
	public void onProgressUpdate(Integer percentage){
		if(uploadingProgressBar != null)
			uploadingProgressBar.setProgress(percentage);
	}

	@Override
	protected void onPostExecute(RemoteResult result) {
		try{
			// The client is notified before the dialog is dismissed. result may be null after a
			// failure.
			client.completeFileUpload(iRemoteExecutor,actionType,result);
			if(uploadingProgressBar != null && uploadingProgressBar.isShowing()) uploadingProgressBar.dismiss();
		}catch(Throwable ex){
			ExceptionHandler.getInstance().handle(ex);
		}
	}



	@Override
	protected void onProgressUpdate(Integer... values) {
		
	}
}
