/*
 * Singleton that fetches the server configuration asynchronously through Client, stores the parsed
 * Server in UserData and then calls MainActivity.checkSessionActive. loadConfig starts the
 * LOAD_CONFIG call, onPreExecute supplies its URL, and onPostExecute applies the result and clears
 * the in-progress flag.
 */
package com.mobile.eris.common;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.cons.RemoteActionTypes;
import com.mobile.eris.misc.DateUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.RemoteResult;
import com.mobile.eris.remote.Client;
import com.mobile.eris.remote.IRemoteExecutor;

public class ConfigLoader implements IRemoteExecutor {

    static ConfigLoader configLoader = new ConfigLoader();
    boolean loadConfigInProgress = false;
    Long lastExecutedServerRequestTime = null;
    /**
     * Time in milliseconds after which a request that is still marked in progress may be sent
     * again.
     */
    Long executionInterval = 15000l;

    public static ConfigLoader getInstance() {
        return configLoader;
    }

    public void loadConfig(Client client) throws Exception {
        try {
            // A request goes out when none is in progress, when none was ever sent, or when the
            // last one is more than 15000 ms old. For example, a call 20 s after an unanswered
            // request resends it, while a call 5 s after it is skipped.
            if (!loadConfigInProgress || lastExecutedServerRequestTime == null ||
                    (DateUtil.getCurrentDateInMillis() - lastExecutedServerRequestTime > executionInterval)) {
                this.loadConfigInProgress = true;
                lastExecutedServerRequestTime = DateUtil.getCurrentDateInMillis();
                client.startAsyncRemoteCall(this, RemoteActionTypes.LOAD_CONFIG);
            }
        }
        catch (Throwable e) {
            ExceptionHandler.getInstance().handle(e);
        }
    }

    @Override
    public String onPreExecute(MainActivity mainActivity, int remoteActionType, Object... args) throws Exception {
        String msgUrl = null;
        if (remoteActionType == RemoteActionTypes.LOAD_CONFIG) {
            msgUrl = StringUtil.getString(R.string.server_config_load);
        }
        return msgUrl;
    }

    @Override
    public void onPostExecute(MainActivity mainActivity, int remoteActionType, RemoteResult remoteResult) throws Exception {
        if (remoteActionType == RemoteActionTypes.LOAD_CONFIG) {
            // On failure the stored Server is left unchanged, but the flag below is still cleared,
            // so the next loadConfig sends a request immediately.
            if (remoteResult.isSuccessful() && remoteResult.getJson() != null) {
                UserData.getInstance().setServer(JSONToModel.getInstance().toServer(remoteResult.getJson()));
                mainActivity.checkSessionActive();
            }
            this.loadConfigInProgress = false;
        }
    }
}
