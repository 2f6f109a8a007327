package com.mobile.eris.model;

import org.json.JSONObject;

/**
 * The reply of one request on the old request path (remote/TaskExecutor, UploadExecutor), filled
 * by RemoteHelper.getRemoteResult: "successful", "msg", "msgId" and the whole reply as json. The
 * arguments the call was started with come back as the input params.
 */
public class RemoteResult {

	boolean successful;
	String msg;
	Integer msgId;
	JSONObject json;
	Object[] inputParams;

	public boolean isSuccessful() {
		return successful;
	}

	public void setSuccessful(boolean successful) {
		this.successful = successful;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Integer getMsgId() {
		return msgId;
	}

	public void setMsgId(Integer msgId) {
		this.msgId = msgId;
	}

	public JSONObject getJson() {
		return json;
	}

	public void setJson(JSONObject json) {
		this.json = json;
	}

	public Object[] getInputParams() {
		return inputParams;
	}

	public void setInputParams(Object[] inputParams) {
		this.inputParams = inputParams;
	}
}
