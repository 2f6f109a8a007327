/*
 * Callback pair used by Client: onPreExecute returns the request URL for an action, and
 * onPostExecute receives its result.
 */
package com.mobile.eris.remote;

import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.RemoteResult;

public interface IRemoteExecutor {
    String onPreExecute(MainActivity mainActivity, int actionResult, Object... object) throws Exception;

    void onPostExecute(MainActivity mainActivity, int actionResult, RemoteResult remoteResult) throws Exception;
}
