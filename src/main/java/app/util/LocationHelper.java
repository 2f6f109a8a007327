/*
 * Gathers the device location, its geocoded address and a country code, and turns them into
 * request query parameters; it also wraps the Reservoir disk cache. lastLocation, addresses and
 * countryCode are static, so every instance reads and writes the same values. requestLocation runs
 * once per instance and, with both location permissions, either geocodes the last known fix or
 * asks for an update. geoDataAdded is shared across paths: it stops further geocoding once an
 * address has gone into the params, and it also marks the cache as initialized.
 */
package app.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.anupcowkur.reservoir.Reservoir;
import com.google.gson.GsonBuilder;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.misc.StringUtil;

import app.base2.ActivityStack;
import app.base2.LocationFix;
import app.base2.TaskCallback;
import app.base2.PrefsManager;
import app.base2.ContactSearchWatcher;
import app.base2.SessionState;
import app.candy2.UiRunnable;
import app.util.CrashReporter;
import app.security.SecurityUtilsKt;
import app.storage.JsonFileTask;
import app.storage.VoidCallback;

import java.util.List;
import java.util.Locale;
import app.util.AppGlobals.ActivityHelper;

public final class LocationHelper {
    public static LocationFix lastLocation;
    public static List addresses;
    public static String countryCode;
    public boolean locationRequested;
    public boolean geoDataAdded;

    /**
     * Requests a fresh location update right away rather than using the last known fix.
     */
    public LocationHelper() {
        this.geoDataAdded = false;
        this.requestLocation(false);
    }

    /**
     * Leaves both flags false and requests nothing.
     */
    public LocationHelper(int ignored) {
    }

    /**
     * Any cache error counts as the key being absent.
     */
    public static boolean hasCacheEntry(String key) {
        try {
            return Reservoir.contains(key);
        }
        catch (Exception e) {
            return false;
        }
    }

    public static void removeCacheEntry(String key) {
        try {
            Reservoir.delete(key);
        }
        catch (Exception e) {
            CrashReporter.reportSafely(e, false);
        }
    }

    /**
     * A null result is treated like a read error: the entry is deleted and null is returned, so
     * the same bad entry is not read again.
     */
    public static Object loadCached(Class type, String key) {
        try {
            Object object = Reservoir.get(key, type);
            if (object != null) return object;
            throw new NullPointerException();
        }
        catch (Throwable t) {
            LocationHelper.removeCacheEntry(key);
            return null;
        }
    }

    /**
     * Tries the SIM country, then the network country (except on CDMA phones), then the first
     * locale's country. Each must be exactly two letters and is lowercased. Returns null if none
     * qualifies or on error.
     */
    public static String getSimCountry(MainActivity activity) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager)activity.getSystemService("phone");
            if (telephonyManager != null) {
                String simCountryIso = telephonyManager.getSimCountryIso();
                if (simCountryIso != null && simCountryIso.length() == 2) {
                    return simCountryIso.toLowerCase();
                }
                // 2 is TelephonyManager.PHONE_TYPE_CDMA
                if (telephonyManager.getPhoneType() != 2) {
                    simCountryIso = telephonyManager.getNetworkCountryIso();
                }
                if (simCountryIso != null && simCountryIso.length() == 2) {
                    return simCountryIso.toLowerCase();
                }
            }
            String country = activity.getResources().getConfiguration().getLocales().get(0).getCountry();
            if (country != null && country.length() == 2) {
                return country.toLowerCase();
            }
        }
        catch (Exception e) {
            CrashReporter.reportSafely(e, false);
        }
        return null;
    }

    public static void putCacheAsync(String key, Object object, VoidCallback voidCallback) {
        new JsonFileTask(1, key, object, voidCallback).execute(new Void[0]);
    }

    /**
     * Example with a fix at 1.5, 2.5, no address and a cached code tr:
     * &latitude=1.5&longitude=2.5&dCCode=TR. Address fields come only from the first address, and
     * appending them sets geoDataAdded.
     */
    public String buildLocationParams() {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            if (lastLocation != null) {
                stringBuilder.append("&latitude=" + lastLocation.latitude + "&");
                stringBuilder.append("longitude=" + lastLocation.longitude);
            }
            if (addresses != null && addresses.size() > 0) {
                stringBuilder.append("&countryCode=" + StringUtil.convertToPlainText(((Address)addresses.get(0)).getCountryCode()) + "&");
                stringBuilder.append("countryName=" + StringUtil.convertToPlainText(((Address)addresses.get(0)).getCountryName()) + "&");
                stringBuilder.append("locality=" + StringUtil.convertToPlainText(((Address)addresses.get(0)).getLocality()) + "&");
                stringBuilder.append("adminArea=" + StringUtil.convertToPlainText(((Address)addresses.get(0)).getAdminArea()));
                this.geoDataAdded = true;
            }
            // The country code is looked up once and kept in the static field; a null lookup is
            // retried on the next call.
            if (countryCode == null) {
                countryCode = LocationHelper.getSimCountry((MainActivity)ActivityHelper.getInstance().activity);
            }
            if (countryCode != null) {
                stringBuilder.append("&dCCode=" + countryCode.toUpperCase(Locale.US));
            }
        }
        catch (Exception e) {
            CrashReporter.reportSafely(e, true);
        }
        return stringBuilder.toString();
    }

    /**
     * Runs only after a location was requested and while geoDataAdded is false. It then
     * initializes Reservoir with a 10 MiB limit (10485760 bytes) and sets the flag so
     * initialization is not repeated. Packages with versionCode 167 or lower clear the cache once,
     * recorded by the ReservoirCleared preference. An exception resets the flag so a later call
     * can retry.
     */
    public void clearOldCache(Context context) {
        try {
            if (!this.locationRequested) return;
            if (this.geoDataAdded) return;
            SkipAnnotatedFieldsStrategy strategy = new SkipAnnotatedFieldsStrategy();
            Reservoir.init(context, 10485760L, new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss.S").setExclusionStrategies(strategy).create());
            this.geoDataAdded = true;
            if (context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode > 167) return;
            if (null != PrefsManager.getInstance().getString("ReservoirCleared")) return;
            // wipe the disk cache; it stays open with the same size limit
            Reservoir.clear();
            PrefsManager prefsManager = PrefsManager.getInstance();
            try {
                prefsManager.prefs.putString("ReservoirCleared", "true");
            }
            catch (Exception e) {
                CrashReporter.reportSafely(e, false);
            }
            SessionState sessionState = SessionState.DEFAULT;
            // The toast appears only when an account exists, the package name matches and the
            // account's user id is 2.
            if (sessionState.account == null) return;
            if (!"com.erra.social.web".equals(((MainActivity)ActivityHelper.getInstance().activity).getPackageName())) return;
            if (sessionState.account.getUserId() == null) return;
            if (!sessionState.account.getUserId().equals(2L)) return;
            ActivityStack.getTopActivity().showToast("Reservoir Cache cleared.");
            return;
        }
        catch (Exception e) {
            this.geoDataAdded = false;
            CrashReporter.reportSafely(e, true);
        }
    }

    /**
     * Synchronized and one-shot: locationRequested is set before the permission check, so later
     * calls return early even when permissions were missing. Without both permissions, a user with
     * a positive LOGIN_TIMES gets a ContactSearchWatcher posted after 18 seconds. A non-numeric
     * count throws and is reported.
     */
    public synchronized void requestLocation(boolean fromLastKnown) {
        try {
            if (this.locationRequested) return;
            this.locationRequested = true;
            if (((MainActivity)ActivityHelper.getInstance().activity).permissionGranted("android.permission.ACCESS_COARSE_LOCATION")
                    && ((MainActivity)ActivityHelper.getInstance().activity).permissionGranted("android.permission.ACCESS_FINE_LOCATION")) {
                if (fromLastKnown) {
                    Location location = SecurityUtilsKt.findLastKnownLocation((MainActivity)ActivityHelper.getInstance().activity);
                    if (location != null) {
                        this.geocodeLocation(new LocationFix(location));
                    }
                } else {
                    SecurityUtilsKt.requestLocationUpdate((MainActivity)ActivityHelper.getInstance().activity, new TaskCallback(this, 2));
                }
            } else {
                String loginTimes = PrefsManager.getInstance().getString("LOGIN_TIMES");
                if ((loginTimes != null ? Integer.parseInt(loginTimes) : 0) > 0) {
                    new Handler().postDelayed(new ContactSearchWatcher(this, 0), 18000L);
                }
            }
        }
        catch (Exception e) {
            CrashReporter.reportSafely(e, true);
        }
    }

    /**
     * A longitude of exactly 0 is treated as no fix, and mock-provider locations are refused with
     * a snackbar. The fix is stored as lastLocation before geocoding starts on a new thread with
     * an English Geocoder, so buildLocationParams can use the coordinates at once.
     */
    public synchronized void geocodeLocation(LocationFix locationFix) {
        try {
            if (locationFix.longitude == 0.0f) return;
            if (this.geoDataAdded) return;
            Location location = locationFix.location;
            if (location != null && location.isFromMockProvider()) {
                ActivityStack.getTopActivity().showSnackBar("Fake GPS location is not accepted");
                return;
            }
            LocationHelper.lastLocation = locationFix;
            Geocoder geocoder = new Geocoder((MainActivity)ActivityHelper.getInstance().activity, Locale.ENGLISH);
            new Thread(new UiRunnable(geocoder, 10, locationFix, false)).start();
            return;
        }
        catch (Throwable t) {
            CrashReporter.reportSafely(t, true);
            return;
        }
    }
}
