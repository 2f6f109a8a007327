/*
 * Reads the device's Google Play advertising ID on a background thread. When a usable ID comes
 * back, it records the ID both on the given DeviceInfo2 and in the given store under "DEVICE_ID2".
 * The task returns null in every case and onPostExecute does nothing, so callers see the result
 * only through those two side effects.
 */
package app.util;

import android.content.Context;
import android.os.AsyncTask;

import app.storage.ImageLoader;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public final class AdvertisingIdTask extends AsyncTask {
    public final DeviceInfo2 owner;
    public final Context appContext;
    public final ImageLoader storage;

    public AdvertisingIdTask(DeviceInfo2 deviceInfo, Context context, ImageLoader imageLoader) {
        this.owner = deviceInfo;
        this.appContext = context;
        this.storage = imageLoader;
    }

    @Override // android.os.AsyncTask
    public final Object doInBackground(Object[] objArr) {
        DeviceInfo2 deviceInfo = this.owner;
        try {
            // getAdvertisingIdInfo blocks, which is why it runs in doInBackground and not on the
            // main thread; any failure here, such as Play services being unavailable, lands in the
            // catch and is reported instead of thrown.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.appContext);
            if (adInfo != null && !AppUtils.isNullOrEmpty(adInfo.getId())) {
                String string = adInfo.getId();
                // An ID equal to the all-zero constant is dropped, leaving both the field and the
                // stored value as they were.
                if (!"00000000-0000-0000-0000-000000000000".equals(string)) {
                    deviceInfo.deviceId2 = string;
                    this.storage.putString("DEVICE_ID2", string);
                    return null;
                }
                return null;
            }
            return null;
        }
        catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
            return null;
        }
    }

    @Override // android.os.AsyncTask
    public final void onPostExecute(Object obj) {
        // nothing to do after the lookup
    }
}
