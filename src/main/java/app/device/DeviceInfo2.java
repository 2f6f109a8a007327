package app.device;

/**
 * The base of the device infos that DeviceInfoFactory picks by device type.
 */
public abstract class DeviceInfo2 {
}
