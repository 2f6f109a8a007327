package com.mobile.eris.model;

import org.json.JSONObject;

/**
 * The reply of one request: ResponseHandler2.parseResponse and SendMessageTask.parseResponse fill
 * it from the server's JSON (successful, msg, msgId, cache), and ApiRequest2.deliverResult attaches
 * the arguments the request was sent with before the handler's onPostExecute sees it. The whole
 * JSON object stays readable, so handlers read "data", "fileIds" or "externalData" from it.
 */
public class ServerResponse {
    private boolean successful;
    private String msg;
    private Integer msgId;
    private boolean cache;
    private JSONObject json;
    private Object[] extraArgs;

    /**
     * The argument is not kept; every response starts unsuccessful and empty.
     */
    public ServerResponse(int kind) {
    }

    public boolean isSuccess() {
        return successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public boolean isOkay() {
        return successful;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    /**
     * True when the server named a message id, which it does for the replies it refuses or
     * redirects.
     */
    public boolean hasError() {
        return msgId != null;
    }

    public String getMessage() {
        return msg;
    }

    public void setMessage(String msg) {
        this.msg = msg;
    }

    public Integer getMessageId() {
        return msgId;
    }

    public Integer getCode() {
        return msgId;
    }

    public void setMessageId(Integer msgId) {
        this.msgId = msgId;
    }

    public void setCache(boolean cache) {
        this.cache = cache;
    }

    /**
     * The whole reply object; null when no JSON came back.
     */
    public JSONObject getJson() {
        return json;
    }

    public JSONObject getData() {
        return json;
    }

    public JSONObject getBody() {
        return json;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    /**
     * The arguments the request was sent with (the args of sendRequest and its other names).
     */
    public Object[] getArgs() {
        return extraArgs;
    }

    public Object[] getParams() {
        return extraArgs;
    }

    public Object[] getPayload() {
        return extraArgs;
    }

    public Object[] getValues() {
        return extraArgs;
    }

    public Object[] getResults() {
        return extraArgs;
    }

    public Object[] getFiles() {
        return extraArgs;
    }

    public void setExtraArgs(Object[] extraArgs) {
        this.extraArgs = extraArgs;
    }
}
