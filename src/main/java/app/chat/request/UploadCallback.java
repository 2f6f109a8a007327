/*
 * Handles request type 109, which ApiRequest2 sends after its certificate check: onPreExecute
 * builds an upload-server URL carrying four device identifiers, and onPostExecute stores the
 * returned data under MEMBER_PHONE_INFO and rebuilds the trust manager. Any other request type
 * gets a null URL and no action.
 */
package app.chat.request;

import app.security.SecurityUtilsKt;
import app.storage.ImageLoader;
import app.util.AppHelper;
import app.util.CrashReporter;
import app.util.DeviceInfo2;
import helpers.ValueUtils;

import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.ServerResponse;

import org.json.JSONException;

public final class UploadCallback implements ResponseHandler {
    public static final UploadCallback INSTANCE = new UploadCallback();
    @Override
    public final void onPostExecute(final MainActivity mainActivity, final int n, final ServerResponse serverResponse) throws JSONException {
        if (n == 109 && serverResponse != null && serverResponse.isSuccessful()) {
            mainActivity.getClass();
            ((ImageLoader) MainActivity.components.settings).putString("MEMBER_PHONE_INFO", serverResponse.getJson().getString("data"));
            try {
                // The cached socket factory is cleared before initTrustManager runs; a failure in
                // either is reported, not thrown.
                SecurityUtilsKt.socketFactory = null;
                SecurityUtilsKt.initTrustManager();
            } catch (final Exception ex) {
                CrashReporter.INSTANCE.report(ex, true);
            }
        }
    }

    @Override
    public final String onPreExecute(final MainActivity mainActivity, final int n, final Object... array) {
        if (n == 109) {
            String serverBaseUrl = AppHelper.getServerBaseUrl();
            if (serverBaseUrl.contains("api.")) {
                serverBaseUrl = serverBaseUrl.replaceAll("api.", "www.");
            }
            final StringBuilder builder = ValueUtils.newBuilderPair(serverBaseUrl, "/fileUpload?action=newcrt&deviceId=");
            final DeviceInfo2 deviceInfo = DeviceInfo2.INSTANCE;
            return builder.append(deviceInfo.androidId).append("&deviceId2=").append(deviceInfo.deviceId2).append("&deviceId3=").append(deviceInfo.deviceId3)
                    .append("&deviceId4=").append(deviceInfo.deviceId4).toString();
        } else {
            return null;
        }
    }
}
