// Stand-in for Huawei's verify kit (not served), under the name util3.AppUtils gives it: of the
// packages that answer the intent, the first whose signing certificate (SHA-256, hex) is one of
// those added for it.
package app.util2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class VerifyKitBuilder {
    public Context context;
    public Intent intent;
    public int queryFlags;
    private final HashMap<String, List<String>> certificates = new HashMap<>();

    public void addCertificate(String packageName, String sha256) {
        List<String> list = certificates.get(packageName);
        if (list == null) {
            list = new ArrayList<>();
            certificates.put(packageName, list);
        }
        list.add(sha256);
    }

    @SuppressWarnings("deprecation")
    public String getVerifiedPackageName() throws Exception {
        PackageManager packageManager = context.getPackageManager();
        for (ResolveInfo info : packageManager.queryIntentActivities(intent, queryFlags)) {
            String packageName = info.activityInfo != null ? info.activityInfo.packageName : null;
            List<String> allowed = packageName != null ? certificates.get(packageName) : null;
            if (allowed == null) {
                continue;
            }
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (packageInfo.signatures == null) {
                continue;
            }
            for (Signature signature : packageInfo.signatures) {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
                StringBuilder hex = new StringBuilder();
                for (byte b : digest) {
                    hex.append(String.format("%02X", b & 255));
                }
                if (allowed.contains(hex.toString())) {
                    return packageName;
                }
            }
        }
        return null;
    }
}
