// Stand-in for the device fingerprint library's stability level (not served): STABLE uses only the
// signals that survive an app reinstall or an OS update, OPTIMAL adds the ones that may change.
package mode;

public enum StableMode {
    STABLE,
    OPTIMAL
}
