/*
 * Gathers device identifiers and app and device status into static fields. Each ID is cached in
 * ImageLoader's string store under a DEVICE_* key, so later runs reuse it. collectAppInfo first
 * calls loadDeviceIds, then builds a JSON string from the version, screen size, package, root,
 * store and emulator flags and build properties. loadDeviceIds reads the cached values, then fills
 * only the empty ones: the Android ID, GSF ID and Widevine ID synchronously, and the advertising
 * ID and two fingerprints through tasks that receive this object and the store. Most methods catch
 * every exception, report it to CrashReporter and return a fallback value.
 */
package app.util

import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaDrm
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Base64
import android.util.DisplayMetrics
import android.view.WindowManager
import app.broadcast.game.MultiPurposeHandler
import app.storage.ImageLoader
import com.google.android.gms.common.GooglePlayServicesUtil
import com.huawei.hms.api.HuaweiApiAvailability
import com.mobile.eris.activity.MainActivity
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.UUID
import kotlin.math.sqrt
import org.json.JSONObject
import query.ContextHolder
import app.util.CallbackTask as ActivityHelper
import app.util.AppUtils as Resources2

/**
 * Device information collector - gathers device hardware/software info
 */
object DeviceInfo2 {

    /**
     * Filled from the cache or from the lookups in loadDeviceIds; deviceId2 and both fingerprints
     * are left to the tasks started there, so they may still be null after that call returns.
     */
    @JvmField var deviceId2: String? = null
    @JvmField var deviceId3: String? = null
    @JvmField var deviceId4: String? = null
    @JvmField var fingerprint: String? = null
    @JvmField var fingerprint2: String? = null
    /**
     * JSON text written by collectAppInfo; it stays null until a call succeeds.
     */
    @JvmField var appInfoJson: String? = null
    /**
     * All three flags are set by collectAppInfo and stay false until it runs.
     */
    @JvmField var isNotRooted: Boolean = false
    @JvmField var isFromStore: Boolean = false
    @JvmField var isNotEmulator: Boolean = false
    @JvmField var androidId: String? = null

    /**
     * Memo for getInstallerPackage; a null result is looked up again on the next call.
     */
    private var installerPackage: String? = null

    /**
     * Read the android_id from Google Services Framework as upper-case hex
     */
    @JvmStatic
    fun getGsfAndroidId(context: Context): String? {
        try {
            val uri = Uri.parse("content://com.google.android.gsf.gservices")
            // Queries the gservices provider with the selection args ["android_id"]; the value is
            // read from column 1, so a missing row or fewer than two columns gives null.
            val cursor = context.contentResolver.query(uri, null, null, arrayOf("android_id"), null)
            if (cursor == null) return null
            if (!cursor.moveToFirst() || cursor.columnCount < 2) {
                cursor.close()
                return null
            }
            // The cursor is closed in finally even when parsing fails; for example, the decimal
            // string "255" becomes "ff", then "FF" after uppercase.
            val hexId = try { java.lang.Long.toHexString(java.lang.Long.parseLong(cursor.getString(1))) } finally { cursor.close() }
            return hexId.uppercase().trim()
        } catch (e: Exception) {
            // A query or parse failure ends here and yields null instead of throwing.
            CrashReporter.reportSafely(e, true)
            return null
        }
    }

    /**
     * Get Widevine DRM device unique ID
     */
    @JvmStatic
    fun getWidevineId(): String? {
        var mediaDrm: MediaDrm? = null
        try {
            // Four fixed UUIDs are tried in order, and each one only if building the previous one
            // threw.
            val uuid = try {
                UUID(-1301668207276963122L, -6645017420763422227L)
            } catch (e: Exception) {
                try {
                    UUID(1186680826959645954L, -5988876978535335093L)
                } catch (e2: Exception) {
                    try {
                        UUID(-2129748144642739255L, 8654423357094679310L)
                    } catch (e3: Exception) {
                        UUID(-7348484286925749626L, -6083546864340672619L)
                    }
                }
            }
            mediaDrm = MediaDrm(uuid)
            // Reads the deviceUniqueId property bytes and Base64-encodes them without line breaks;
            // if the MediaDrm cannot be created or read, the catch returns null.
            return Base64.encodeToString(mediaDrm.getPropertyByteArray("deviceUniqueId"), Base64.NO_WRAP)
        } catch (e: Exception) {
            CrashReporter.reportSafely(e, true)
            return null
        } finally {
            // Once a MediaDrm was created it is released on every path, and any error from release
            // is swallowed.
            if (mediaDrm != null) {
                try {
                    if (Build.VERSION.SDK_INT >= 28) {
                        mediaDrm.release()
                    } else {
                        mediaDrm.release()
                    }
                } catch (e: Exception) {}
            }
        }
    }

    /**
     * Calculate device screen diagonal in inches
     */
    @JvmStatic
    fun getScreenDiagonal(context: Context): Double {
        return try {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = windowManager.defaultDisplay
            val metrics = DisplayMetrics()
            display.getMetrics(metrics)
            
            // Each axis in inches is its pixel count divided by that axis's dpi; for example,
            // 1920/480 = 4.0 and 1080/480 = 2.25 give sqrt(16 + 5.0625) ≈ 4.589.
            val heightInches = metrics.heightPixels / metrics.ydpi
            val widthInches = metrics.widthPixels / metrics.xdpi
            val diagonalInches = sqrt((heightInches * heightInches + widthInches * widthInches).toDouble())
            
            // Rounds HALF_UP to two decimals, so 4.589 becomes 4.59; any failure returns 0.0.
            BigDecimal(diagonalInches).setScale(2, RoundingMode.HALF_UP).toDouble()
        } catch (e: Exception) {
            CrashReporter.reportSafely(e, true)
            0.0
        }
    }

    /**
     * Collect device information
     */
    @JvmStatic
    fun collectAppInfo(context: Context) {
        try {
            // IDs are loaded first, which also starts the background tasks; their results are not
            // awaited before the JSON is built.
            loadDeviceIds(context)
            
            // Build app info JSON
            val info = JSONObject()
            val versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName
            // versionCode is stored as a string, while sdk below is stored as an int.
            val versionCode = context.packageManager.getPackageInfo(context.packageName, 0).versionCode.toString()
            
            info.put("app.vname", versionName)
            info.put("app.version.code", versionCode)
            info.put("app.screen", getScreenDiagonal(context).toString())
            info.put("app.pkg", context.packageName)
            
            // Device status flags
            isNotRooted = !DeviceCheck.isRooted()
            isNotEmulator = !DeviceCheck.isEmulator()
            isFromStore = isInstalledFromStore(context)
            
            // Three comma-separated bits in the order not-rooted, from-store, not-emulator; for
            // example, a non-rooted sideloaded real device gives "1,0,1".
            val statusFlags = (if (isNotRooted) "1" else "0") + "," +
                              (if (isFromStore) "1" else "0") + "," +
                              (if (isNotEmulator) "1" else "0")
            info.put("app.info", statusFlags)
            
            // System info
            info.put("os", System.getProperty("os.version"))
            info.put("sdk", Build.VERSION.SDK_INT)
            info.put("device", Build.DEVICE)
            info.put("model", Build.MODEL)
            info.put("product", Build.PRODUCT)
            
            // Assigned only after every put succeeds; on an exception appInfoJson keeps its
            // earlier value.
            appInfoJson = info.toString()
        } catch (e: Exception) {
            CrashReporter.reportSafely(e, true)
        }
    }

    /**
     * Load all device identifiers (android id, advertising id, etc.)
     */
    fun loadDeviceIds(context: Context) {
        try {
            // Used here only as a persistent string store for the IDs.
            val imageLoader = ImageLoader(context)
            
            // Load cached IDs
            try {
                // If reading the cache throws partway through, the IDs not yet read keep their
                // earlier values, and the lookups below still run for any that are empty.
                androidId = imageLoader.getString("DEVICE_ID")
                deviceId2 = imageLoader.getString("DEVICE_ID2")
                deviceId3 = imageLoader.getString("DEVICE_ID3")
                deviceId4 = imageLoader.getString("DEVICE_ID4")
                fingerprint = imageLoader.getString("DEVICE_FPINFO")
                fingerprint2 = imageLoader.getString("DEVICE_FPINFO2")
            } catch (e: Exception) {
                CrashReporter.reportSafely(e, true)
            }
            
            // Try to get ANDROID_ID
            if (Resources2.isEmpty(androidId)) {
                try {
                    androidId = Settings.Secure.getString(context.contentResolver, "android_id")
                    if (!Resources2.isEmpty(androidId)) {
                        imageLoader.putString("DEVICE_ID", androidId)
                    }
                } catch (e: Exception) {
                    CrashReporter.reportSafely(e, true)
                }
            }
            
            // Try to get GSF ANDROID_ID
            if (Resources2.isEmpty(deviceId3)) {
                try {
                    // Errors are already caught inside getGsfAndroidId, which returns null, so
                    // this ID stays empty and is not stored.
                    val gsfId = getGsfAndroidId(context)
                    deviceId3 = gsfId
                    if (!Resources2.isEmpty(deviceId3)) {
                        imageLoader.putString("DEVICE_ID3", deviceId3)
                    }
                } catch (e: Exception) {
                    CrashReporter.reportSafely(e, true)
                }
            }
            
            // Try to get Widevine ID
            if (Resources2.isEmpty(deviceId4)) {
                try {
                    val widevineId = getWidevineId()
                    deviceId4 = widevineId
                    if (!Resources2.isEmpty(deviceId4)) {
                        imageLoader.putString("DEVICE_ID4", deviceId4)
                    }
                } catch (e: Exception) {
                    CrashReporter.reportSafely(e, true)
                }
            }
            
            // Load advertising ID asynchronously
            if (Resources2.isEmpty(deviceId2)) {
                // Runs separately from this method and is not awaited here.
                AdvertisingIdTask(this, context, imageLoader).execute()
            }
            
            // Generate fingerprint asynchronously
            if (Resources2.isEmpty(fingerprint)) {
                // Both fingerprints go through launchOnIo with FingerprintCallback modes 0 and 1
                // and last arguments 6 and 4 respectively; neither is awaited.
                MultiPurposeHandler.launchOnIo(MultiPurposeHandler(ContextHolder(context, 7)), FingerprintCallback(this, imageLoader, 0), 6)
            }
            
            // Generate second fingerprint asynchronously
            if (Resources2.isEmpty(fingerprint2)) {
                MultiPurposeHandler.launchOnIo(MultiPurposeHandler(ContextHolder(context, 7)), FingerprintCallback(this, imageLoader, 1), 4)
            }
        } catch (e: Exception) {
            CrashReporter.reportSafely(e, true)
        }
    }

    /**
     * List of valid installer packages from trusted stores
     */
    val INSTALLER_WHITELIST = arrayListOf(
        "com.android.vending",      // Google Play
        "com.google.android.feedback"
    )

    /**
     * Check if app was installed from official store
     */
    @JvmStatic
    fun isInstalledFromStore(context: Context): Boolean {
        return try {
            // Compares the raw installer name with INSTALLER_WHITELIST; a null installer is not in
            // the list, so it gives false.
            val installer = context.packageManager.getInstallerPackageName(context.packageName)
            installer in INSTALLER_WHITELIST
        } catch (e: Exception) {
            CrashReporter.reportSafely(e, true)
            true // Default to true on error
        }
    }

    /**
     * Find package that installed our app
     */
    fun getInstallerPackage(): String? {
        try {
            // Only a non-null result is kept; SDK 30 and above reads InstallSourceInfo, and older
            // versions use getInstallerPackageName.
            if (installerPackage == null) {
                val activity = ActivityHelper.getInstance().activity as MainActivity
                val packageName = activity.packageName
                val packageManager = activity.packageManager
                
                if (Build.VERSION.SDK_INT >= 30) {
                    val installerSource = packageManager.getInstallSourceInfo(packageName)
                    if (installerSource != null) {
                        installerPackage = installerSource.installingPackageName
                    }
                } else {
                    installerPackage = packageManager.getInstallerPackageName(packageName)
                }
            }
        } catch (e: Exception) {
            CrashReporter.reportSafely(e, true)
        }
        // Returns null when no installer is recorded or when the lookup threw.
        return installerPackage
    }

    /**
     * Check if Google Play Services are available
     */
    @JvmStatic
    fun isGooglePlayAvailable(): Boolean {
        return try {
            val activity = ActivityHelper.getInstance().activity as MainActivity
            // A result of 0 means the services report success; any exception, including a failed
            // MainActivity cast, gives false.
            GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) == 0
        } catch (e: Exception) {
            CrashReporter.reportSafely(e, true)
            false
        }
    }

    /**
     * Check if Huawei Mobile Services are available
     */
    @JvmStatic
    fun isHuaweiAvailable(): Boolean {
        return try {
            val activity = ActivityHelper.getInstance().activity as MainActivity
            "com.erra.social.web" == activity.packageName &&
                    HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(activity) == 0
        } catch (e: Exception) {
            CrashReporter.reportSafely(e, true)
            false
        }
    }

    /**
     * Check if device is x86 architecture
     */
    @JvmStatic
    fun isX86(): Boolean {
        return try {
            val abi = Build.CPU_ABI
            // Reads only the single legacy CPU_ABI field; a null value or any failure gives false.
            abi != null && abi.contains("x86")
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Comprehensive suspicious installation check
     */
    fun isSuspiciousInstall(activity: MainActivity): Boolean {
        return try {
            // Counts the dot-separated segments of the package name, so a.b.c gives 3; the path
            // checks below compare against this count.
            val packageSegments = activity.packageName.split("\\.".toRegex()).size
            val filesDir = activity.filesDir.path
            
            when {
                // A files-directory path containing "999" is flagged at once.
                filesDir.contains("999") -> true
                // For example, /data/user/0/a.b.c/files splits into 3 pieces on dots, which equals
                // a.b.c's 3 and is not flagged; one more dot anywhere in the path gives 4 and is
                // flagged.
                filesDir.split("\\.".toRegex()).size > packageSegments -> true
                else -> {
                    val appInfo = activity.packageManager.getApplicationInfo(activity.packageName, PackageManager.GET_META_DATA)
                    when {
                        // The device-protected data dir gets the same dot count, but only when it
                        // contains the package name; otherwise the checks go on.
                        appInfo != null && !Resources2.isEmpty(appInfo.deviceProtectedDataDir) && 
                            appInfo.deviceProtectedDataDir.contains(activity.packageName) -> {
                            if (appInfo.deviceProtectedDataDir.split("\\.".toRegex()).size > packageSegments) {
                                return true
                            }
                        }
                    }
                    
                    // Last check: an installer that is present and not whitelisted is flagged only
                    // if its package requests READ_CALENDAR; an installer that is not found gives
                    // null and so false.
                    val installer = getInstallerPackage()
                    if (!Resources2.isEmpty(installer) && !isInstalledFromStore(activity)) {
                        val installerPackage = try {
                            activity.packageManager.getPackageInfo(installer!!, PackageManager.GET_PERMISSIONS)
                        } catch (e: PackageManager.NameNotFoundException) {
                            null
                        }
                        installerPackage?.requestedPermissions?.any { permission ->
                            "android.permission.READ_CALENDAR" == permission
                        } ?: false
                    } else {
                        false
                    }
                }
            }
        } catch (e: Exception) {
            // Any other failure counts as not suspicious.
            CrashReporter.reportSafely(e, true)
            false
        }
    }
}
