/*
 * Builds identity strings for the app and device, each encoded with CipherConfig.key through
 * Resources2.encode, plus a hex hash of the installed package. getId computes its value once and
 * caches it in the shared INSTANCE, while the static helpers compute a fresh value on each call.
 * Failures are reported and become null results instead of exceptions.
 */
package app.util;

import android.content.Context;
import android.os.Build;

import com.common.nativecall.MiscNative;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.misc.ApplicationExt;

import app.crypto.CipherConfig;
import app.util.CrashReporter;
import helpers.ValueUtils;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;
import app.util.AppGlobals.ActivityHelper;
import app.util.AppGlobals.Resources2;

public final class AppIdentity {
    public String cachedId;
    public static final AppIdentity INSTANCE = new AppIdentity();

    /**
     * Tries three native calls in turn, moving on only while the result is still null: one with
     * the package's source path, one with its normalized form, and one with no argument. The last
     * is tried even when the path lookup failed. Returns the hash as uppercase hex, or null if all
     * three fail.
     */
    public static String getApkHash(Context context) {
        String sourceDir;
        try {
            String packageName = context.getPackageName();
            sourceDir = context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
        }
        catch (Exception e) {
            e.printStackTrace();
            sourceDir = null;
        }
        byte[] hash = null;
        if (sourceDir != null) {
            try {
                hash = MiscNative.getInstance().a(sourceDir);
            }
            catch (Exception e) {
                CrashReporter.reportSafely(e, false);
            }
        }
        try {
            if (hash == null && sourceDir != null) {
                try {
                    hash = MiscNative.getInstance().c(Resources2.normalize(sourceDir));
                }
                catch (Exception e) {
                    CrashReporter.reportSafely(e, false);
                }
            }
            if (hash == null) {
                try {
                    hash = MiscNative.getInstance().d();
                }
                catch (Exception e) {
                    CrashReporter.reportSafely(e, false);
                }
            }
            if (hash == null) return null;
            return AppIdentity.toHex(hash);
        }
        catch (Exception e) {
            CrashReporter.reportSafely(e, true);
            return null;
        }
    }

    /**
     * Returns null when the device id is missing or has five characters or fewer; otherwise
     * encodes deviceId***suffix.
     */
    public static String buildTag(String suffix) {
        String deviceId = null;
        try {
            deviceId = ApplicationExt.getDeviceId_2();
            if (deviceId != null) {
                if (deviceId.length() <= 5) return null;
                String key = CipherConfig.key;
                return Resources2.encode(deviceId + "***" + suffix, CipherConfig.key);
            }
            return null;
        }
        catch (Exception e) {
            CrashReporter.reportSafely(e, false);
            return null;
        }
    }

    /**
     * Joins the fields with commas in a fixed order; a null androidId is concatenated as the text
     * null.
     */
    public static String getDeviceInfo() {
        try {
            String deviceInfo = Resources2.encode(DeviceInfo2.androidId + "," + Build.BRAND + "," + Build.DEVICE + "," + Build.FINGERPRINT + "," + Build.HARDWARE + "," + Build.MODEL + "," + Build.MANUFACTURER + "," + Build.PRODUCT, CipherConfig.key);
            return deviceInfo;
        }
        catch (Exception e) {
            CrashReporter.reportSafely(e, false);
            return null;
        }
    }

    /**
     * Computes the id on the first call only; if anything throws, cachedId stays null and the next
     * call tries again. The encoded text is androidId***debuggable,installer,versionCode. Here
     * debuggable is true if the certificate subject matches the debug principal or the build is
     * debuggable, and a missing installer reads as null.
     */
    public final String getId() {
        try {
            if (this.cachedId == null) {
                Context context = (MainActivity)ActivityHelper.getInstance().activity;
                String androidId = DeviceInfo2.androidId;
                boolean debugSigned;
                try {
                    CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                    X500Principal debugPrincipal = new X500Principal("CN=Android Debug,O=Android,C=US");
                    X509Certificate x509Certificate = (X509Certificate)certificateFactory.generateCertificate(new ByteArrayInputStream(MiscNative.getInstance().b()));
                    debugSigned = x509Certificate.getSubjectX500Principal().equals(debugPrincipal);
                }
                catch (Exception e) {
                    CrashReporter.reportSafely(e, false);
                    debugSigned = false;
                }
                // 2 is ApplicationInfo.FLAG_DEBUGGABLE
                boolean debuggable = debugSigned || (context.getApplicationInfo().flags & 2) != 0;
                String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                String versionCode = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
                String key = CipherConfig.key;
                this.cachedId = Resources2.encode(androidId + "***" + String.valueOf(debuggable) + "," + installerPackageName + "," + versionCode, CipherConfig.key);
            }
        }
        catch (Exception e) {
            CrashReporter.reportSafely(e, false);
        }
        return this.cachedId;
    }

    static {
        AppIdentity appIdentity = INSTANCE;
        appIdentity.cachedId = null;
    }

    /**
     * Each byte gives two digits, high nibble first. Masking with 255 stops negative bytes from
     * sign-extending: byte -85 becomes 171, then 171>>>4 = 10 and -85 & 15 = 11, producing AB. The
     * output is twice as long as the input.
     */
    public static String toHex(byte[] bytes) {
        // builds "0123456789ABCDEF" from the reversed digit string
        String digits = "";
        for (int i = 15; i >= 0; --i) {
            digits = ValueUtils.newBuilderWith(digits).append("FEDCBA9876543210".charAt(i)).toString();
        }
        char[] hexDigits = digits.toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; ++i) {
            byte value = bytes[i];
            hexChars[i * 2 + 0] = hexDigits[(value & 255) >>> 4];
            hexChars[i * 2 + 1] = hexDigits[value & 15];
        }
        return new String(hexChars);
    }
}
