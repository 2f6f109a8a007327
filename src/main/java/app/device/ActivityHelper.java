package app.device;

import android.content.Context;
import android.content.res.Configuration;

/**
 * The device type DeviceInfoFactory picks its device info by: 2 for a watch (whose market app is
 * the wear one), 0 for any other device.
 */
public final class ActivityHelper {

    private ActivityHelper() {
    }

    public static int getDeviceType(Context context) {
        int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
        return uiMode == Configuration.UI_MODE_TYPE_WATCH ? 2 : 0;
    }
}
