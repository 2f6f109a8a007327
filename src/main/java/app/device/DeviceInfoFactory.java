/*
 * Chooses and caches one DeviceInfo2 for the process. It looks up the class registered for the
 * device type that ActivityHelper reports and creates it by reflection.
 */
package app.device;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public abstract class DeviceInfoFactory {

	/**
	 * Keys are device type numbers. Types 0 and 4 both map to DefaultDeviceInfo, and unlisted
	 * types fall back to it.
	 */
	public static final HashMap deviceTypes;

	public static DeviceInfo2 instance;

	static {
		deviceTypes = new HashMap();
		deviceTypes.put(3, ActivityProvider.class);
		deviceTypes.put(1, SmartphoneDeviceInfo.class);
		deviceTypes.put(2, TabletDeviceInfo.class);
		deviceTypes.put(0, DefaultDeviceInfo.class);
		deviceTypes.put(4, DefaultDeviceInfo.class);
		deviceTypes.put(7, SpecialDeviceInfo.class);
	}

	public static synchronized DeviceInfo2 getDeviceInfo(Context context) {

		DeviceInfo2 deviceInfo = instance;
		// After the first call this cached object is returned, whatever Context is passed later.
		if (deviceInfo != null) {
			return deviceInfo;
		}

		Log.i("DeviceImplFactory", "deviceType: " + ActivityHelper.getDeviceType(context));

		Class deviceInfoClass = (Class) deviceTypes.get(ActivityHelper.getDeviceType(context));
		if (deviceInfoClass == null) {
			deviceInfo = new DefaultDeviceInfo();
			instance = deviceInfo;
			return instance;
		}

		try {
			instance = (DeviceInfo2) deviceInfoClass.newInstance();
		} catch (Throwable ignore) {
			instance = new DefaultDeviceInfo();
			Log.e("DeviceImplFactory", "createDeviceInfo error and create default phone deviceinfo");
		}

		return instance;
	}
}
