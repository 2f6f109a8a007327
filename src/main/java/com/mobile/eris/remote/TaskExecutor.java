/*
 * Runs one HTTP request for a client off the UI thread and returns the parsed reply to that
 * client. doInBackground treats its first argument as the URL and passes it to syncExecute.
 * syncExecute checks the network and may show a progress bar. For relative URLs it adds session
 * parameters when needed and the base URL, then fetches JSON with RemoteConnector and wraps it in
 * a RemoteResult. On the UI thread, onPostExecute hides the progress bar, attaches the constructor
 * params to the result and hands it to client.completeAsyncRemoteCall. Any error goes to
 * ExceptionHandler and yields a null result, which is dropped.
 */
package com.mobile.eris.remote;

import android.os.AsyncTask;

import com.mobile.android.eris.R;
import com.mobile.eris.common.UserData;
import com.mobile.eris.misc.CommonUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.RemoteResult;

import org.json.JSONObject;

public class TaskExecutor extends AsyncTask<Object, String, RemoteResult> {
	Client client=null;
	IRemoteExecutor iRemoteExecutor;
	int actionType;
	boolean showProgressBar;
	Object[] params;
	public TaskExecutor(){
	
	}
	
	public TaskExecutor(Client client){
		super();
		this.client = client;
		
	}

	public TaskExecutor(Client client,int actionType,IRemoteExecutor iRemoteExecutor,boolean showProgressBar,Object... params){
		this.client = client;
		this.iRemoteExecutor = iRemoteExecutor;
		this.actionType = actionType;
		this.showProgressBar = showProgressBar;
		this.params=params;
	}

	
	/**
	 * Adds the common request parameters, joined with '?' when the URL has no query yet and with
	 * '&' when it does. For example, "/rest/x" becomes "/rest/x?<params>" and "/rest/x?a=1"
	 * becomes "/rest/x?a=1&<params>".
	 */
	private String addStateParameters(String url){
		if (UserData.getInstance().getUser()==null){
			return url; // user data yüklenmemiş, parametrelerin eklenmesine gerek yok		
		}
		if (url.indexOf("?")==-1){
			url+="?"+RemoteHelper.getInstance().getCommonRequestParameters();
		}else{
			url+="&"+RemoteHelper.getInstance().getCommonRequestParameters();
		}		
		return url;
	}
	
	/**
	 * Returns null when there is no network or no URL. The snackbar appears only if the main
	 * activity is not paused. Errors from the connector propagate to the caller. Because it uses
	 * client.getMainActivity(), the client must be set.
	 */
	public RemoteResult syncExecute(String requestUrl) throws Exception{
		if(!RemoteHelper.getInstance().isNetworkAvailable()){
			if(!client.getMainActivity().isPaused())
				client.getMainActivity().showSnackBar(StringUtil.getString(R.string.app_no_internet));
			return null;
		}
		if (requestUrl==null) return null;
		
		// The all-counts counter request never shows the progress bar, even when showProgressBar
		// is true.
		if (showProgressBar && requestUrl != null && requestUrl.indexOf("/rest/counter/allcounts") ==-1 ) client.getMainActivity().showProgressBar();
		
		JSONObject json = null;
		boolean addBaseUrl=true;
		if(requestUrl!=null && requestUrl.startsWith("http")){
			addBaseUrl=false;
		}
		
		// relative urls get the session parameters and the base url
		if ( addBaseUrl ){
			if (client.isSessionAction(actionType)){
				// Session parameters must be appended before the base URL is prefixed.
				requestUrl = addStateParameters(requestUrl);	
			}
			requestUrl=CommonUtil.getBaseUrl()+requestUrl;
		}
		
		RemoteConnector remoteConnector = new RemoteConnector();
		// The same addBaseUrl flag is passed on, so the connector knows whether the URL was
		// relative.
		json = remoteConnector.getJSONFromUrl(requestUrl,addBaseUrl);
		return RemoteHelper.getInstance().getRemoteResult(json);
		
		
	}

	@Override
	protected RemoteResult doInBackground(Object... jsonData) {		
		try{
			// Only the first execute argument is read. If it is not a String, the cast throws, the
			// catch below handles it and the task yields null.
			return syncExecute((String)jsonData[0]);			
		}catch(Throwable ex){
			ExceptionHandler.getInstance().handle(ex);
		}
		return null;
	}
	
	@Override
	protected void onPreExecute() {
		
	}
	@Override
	protected void onPostExecute(RemoteResult result) {
		try{
			// The bar is hidden before the null check, so a failed request does not leave it
			// showing.
			client.getMainActivity().hideProgressBar();
			if(result == null)return;
			result.setInputParams(this.params);
			client.completeAsyncRemoteCall(iRemoteExecutor,actionType,result);
			// This runs after the callback has already received the result.
			RemoteHelper.getInstance().ifNotAllowedForwardActivity(client.getMainActivity(),result);
		}catch(Throwable ex){
			ExceptionHandler.getInstance().handle(ex);
		}
	}
}
