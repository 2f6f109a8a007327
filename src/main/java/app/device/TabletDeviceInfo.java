/*
 * Abstract DeviceInfo2 subtype with no members; registered for device type 2.
 */
package app.device;

public abstract class TabletDeviceInfo extends DeviceInfo2 {
}
