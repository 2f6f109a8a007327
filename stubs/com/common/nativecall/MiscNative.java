// Stand-in for a JNI wrapper of a private native library (not served) that reads the app's identity (APK hashes
// and the signing certificate). The native library is not here, so each call fails: no identity is made up.
package com.common.nativecall;

public final class MiscNative {
    private static final MiscNative INSTANCE = new MiscNative();

    private MiscNative() {
    }

    public static MiscNative getInstance() {
        return INSTANCE;
    }

    private static UnsupportedOperationException missing() {
        return new UnsupportedOperationException("the native identity library is not available");
    }

    /** The hash of the APK at the path. */
    public byte[] a(String apkPath) {
        throw missing();
    }

    /** The app's signing certificate (DER). */
    public byte[] b() {
        throw missing();
    }

    /** The hash of the APK at the normalised path. */
    public byte[] c(String apkPath) {
        throw missing();
    }

    /** The hash of the running APK. */
    public byte[] d() {
        throw missing();
    }
}
