/*
 * Saves a string result on DeviceInfo2 and in the store: kind 0 writes fingerprint and
 * DEVICE_FPINFO, and any other kind writes fingerprint2 and DEVICE_FPINFO2. Null or empty input is
 * ignored, leaving earlier values in place.
 */
package app.util;

import app.storage.ImageLoader;
import functions.OneArgFunction;

public final class FingerprintCallback implements OneArgFunction {
    public final int kind;
    public final DeviceInfo2 owner;
    public final ImageLoader storage;

    public FingerprintCallback(DeviceInfo2 deviceInfo, ImageLoader imageLoader, int i) {
        this.kind = i;
        this.owner = deviceInfo;
        this.storage = imageLoader;
    }

    @Override // functions.OneArgFunction
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                DeviceInfo2 deviceInfo = this.owner;
                // The cast throws if the argument is not a String; the method returns null in
                // every branch.
                String brand = (String) obj;
                if (!AppUtils.isNullOrEmpty(brand)) {
                    deviceInfo.fingerprint = brand;
                    this.storage.putString("DEVICE_FPINFO", brand);
                    return null;
                }
                return null;
            default:
                DeviceInfo2 deviceInfo2 = this.owner;
                String brand2 = (String) obj;
                if (!AppUtils.isNullOrEmpty(brand2)) {
                    deviceInfo2.fingerprint2 = brand2;
                    this.storage.putString("DEVICE_FPINFO2", brand2);
                    return null;
                }
                return null;
        }
    }
}
