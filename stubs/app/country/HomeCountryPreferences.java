// Stand-in for the Huawei market SDK's home-country store (not served), under the name util3.AppUtils
// gives it: the country the market app reports, kept in the app's shared preferences.
package app.country;

import android.content.Context;
import android.content.SharedPreferences;

public final class HomeCountryPreferences {
    private static HomeCountryPreferences instance;

    public final SharedPreferences preferences;

    private HomeCountryPreferences(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("HomeCountrySharedPreference", Context.MODE_PRIVATE);
    }

    public static synchronized HomeCountryPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new HomeCountryPreferences(context);
        }
        return instance;
    }

    public void saveHomeCountry(String homeCountry) {
        preferences.edit().putString("homecountry", homeCountry).commit();
    }

    public void saveCountryCode(String countryCode) {
        preferences.edit().putString("countrycode", countryCode).commit();
    }

    public void saveEffectiveDuration(long duration) {
        preferences.edit().putLong("effectiveduration", duration).commit();
    }
}
