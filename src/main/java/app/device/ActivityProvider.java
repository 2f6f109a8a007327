package app.device;

/**
 * The device info DeviceInfoFactory picks for device type 3.
 */
public final class ActivityProvider extends DeviceInfo2 {
}
