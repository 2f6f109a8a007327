/*
 * Concrete DeviceInfo2 with no members of its own; the factory's fallback.
 */
package app.device;

public final class DefaultDeviceInfo extends DeviceInfo2 {
}
