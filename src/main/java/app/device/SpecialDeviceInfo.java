/*
 * Abstract DeviceInfo2 subtype with no members; registered for device type 7.
 */
package app.device;

public abstract class SpecialDeviceInfo extends DeviceInfo2 {
}
