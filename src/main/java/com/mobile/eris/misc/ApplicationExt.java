package com.mobile.eris.misc;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;

import com.mobile.android.eris.R;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Locale;

/**
 * The app's Application (the manifest names it). It keeps the language, the app's names and the
 * install data that requests send, and hands out the application context.
 */
public class ApplicationExt extends Application {

    private static ApplicationExt instance;

    /**
     * The language sent with requests (lang=...), and the locale values PurchaseCallback.applyLocale
     * sets from the stored app language.
     */
    public String language;
    public String languageCode;
    public String currentLanguage;
    public String defaultLanguage;
    public Locale locale;

    public String appName;
    /**
     * The last part of the package name, lower case ("eris"): the path of the broadcast share link.
     */
    public String appCode;
    /**
     * The folder under Pictures/Movies where the app saves media.
     */
    public String appFolderName;
    /**
     * The title of the update download.
     */
    public String storageDir;
    /**
     * The link that shared stories point to.
     */
    public String shareLink;
    /**
     * The logged-in user's id, set when a login completes (a prefix of saved drawings).
     */
    public Long userId;
    /**
     * The app info that DeviceInfo2.collectAppInfo gathers (sent as aindata), set at the start.
     */
    public String installData;

    public ApplicationExt() {
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        locale = Locale.getDefault();
        language = languageCode = currentLanguage = defaultLanguage = locale.getLanguage();
        appName = getString(R.string.app_name);
        appCode = getPackageName().substring(getPackageName().lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        appFolderName = appName;
        storageDir = appName;
        shareLink = getString(R.string.server_base_url) + "/" + appCode;
    }

    public static ApplicationExt getInstance() {
        return instance;
    }

    public static Application getApplication() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static String getLang() {
        return instance.language;
    }

    /**
     * Upper-case hex SHA-1 of the app's signing certificate, or "" when the package has none.
     */
    public String getSha1() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) return "";
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02X", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public String getSignatureSha1() {
        return getSha1();
    }

    /**
     * The install data, URL-encoded, as the requests append it to their query.
     */
    public String getInstallData() {
        try {
            return installData == null ? "" : URLEncoder.encode(installData, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public String getAiData() {
        return getInstallData();
    }

    public String getAinData() {
        return getInstallData();
    }

    public String getAindata() {
        return getInstallData();
    }

    /**
     * The device's ANDROID_ID. (Context.getDeviceId() is the platform's virtual device id, so this
     * one keeps the other name.)
     */
    public static String getDeviceId_2() {
        return Settings.Secure.getString(instance.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The User-Agent of the old request client: app, version and device.
     */
    public static String getDeviceInfo() {
        String version = "";
        try {
            version = instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // no version
        }
        return instance.appName + "/" + version + " (Android " + Build.VERSION.RELEASE + "; " + Build.MANUFACTURER + " " + Build.MODEL + ")";
    }

    /**
     * The first non-loopback IPv4 address of this device, or "" when there is none.
     */
    public static String getIpAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no network
        }
        return "";
    }

    public static File getExtStorageAppCachePath() {
        return instance.getExternalCacheDir();
    }
}
