// Stand-in for a Kotlin stdlib internal (R8-moved) that util3.AppUtils.addSuppressedCompat reads: the
// Android SDK level.
package compat.sdk;

import android.os.Build;

public final class SdkVersionCache {
    public static final Integer sdkVersion = Build.VERSION.SDK_INT;

    private SdkVersionCache() {
    }
}
