/*
 * Keeps a static cache of option lists keyed by an integer type, shared across the app. Server
 * lists enter through putOptions. loadGenderOptions and loadSearchOptions build their lists from
 * the session and store them under 500 and 501. getOptions and findOptionValue read the cache, and
 * refreshUpdateUserGate rebinds the profile form once a TYPE_ALL list is present. The class is
 * abstract and has only static members, so nothing needs an instance.
 */
package com.mobile.eris.model;

import app.base2.ActivityStack;
import app.base2.SessionState;
import app.util.AppUtils;
import app.util.CrashReporter;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.UpdateUserActivity;
import com.mobile.eris.profile.UpdateUserProfileFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class SelectOptions extends BaseModel
{
    /**
     * TYPE_ALL, TYPE_MALE and TYPE_FEMALE take the values 4 to 6; the numbered OPTION constants
     * run from 7 to 26.
     */
    public static final Integer TYPE_ALL = 4;

    public static final Integer TYPE_MALE = 5;

    public static final Integer TYPE_FEMALE = 6;

    public static final Integer OPTION_7 = 7;
    public static final Integer OPTION_8 = 8;
    public static final Integer OPTION_9 = 9;
    public static final Integer OPTION_10 = 10;
    public static final Integer OPTION_11 = 11;

    public static final Integer OPTION_12 = 12;
    public static final Integer OPTION_13 = 13;
    public static final Integer OPTION_14 = 14;
    public static final Integer OPTION_15 = 15;

    public static final Integer OPTION_16 = 16;
    public static final Integer OPTION_17 = 17;
    public static final Integer OPTION_18 = 18;

    public static final Integer OPTION_19 = 19;

    public static final Integer OPTION_20 = 20;
    public static final Integer OPTION_21 = 21;
    public static final Integer OPTION_22 = 22;
    public static final Integer OPTION_23 = 23;
    public static final Integer OPTION_24 = 24;

    public static final Integer OPTION_25 = 25;
    public static final Integer OPTION_26 = 26;

    /*
     * The option list types by name: the keys under which putOptions stores the server's lists.
     */
    public static final Integer TYPE_ORIENTATION = OPTION_7;
    public static final Integer TYPE_APPEARANCE = OPTION_8;
    public static final Integer TYPE_BEST_FEATURE = OPTION_9;
    public static final Integer TYPE_BODY_ART = OPTION_10;
    public static final Integer TYPE_BODY = OPTION_11;
    public static final Integer TYPE_ETHNICITY = OPTION_12;
    public static final Integer TYPE_EYE_COLOR = OPTION_13;
    public static final Integer TYPE_EYE_WEAR = OPTION_14;
    public static final Integer TYPE_HAIR_COLOR = OPTION_15;
    public static final Integer TYPE_ANNUAL_INCOME = OPTION_16;
    public static final Integer TYPE_LIVING = OPTION_17;
    public static final Integer TYPE_RELOCATION = OPTION_18;
    public static final Integer TYPE_SEEKING_RELATIONSHIP = OPTION_19;
    public static final Integer TYPE_EDUCATION = OPTION_20;
    public static final Integer TYPE_LANGUAGE = OPTION_21;
    public static final Integer TYPE_RELIGION = OPTION_22;
    public static final Integer TYPE_STAR_SIGN = OPTION_23;
    public static final Integer COUNTRIES = OPTION_24;
    /**
     * orientationType is another name for TYPE_ORIENTATION (7); countryType and type both equal
     * COUNTRIES (24).
     */
    public static final Integer orientationType = TYPE_ORIENTATION;
    public static final Integer countryType = COUNTRIES;
    /**
     * In getOptions and findOptionValue the int parameter named type hides this constant, so those
     * methods use the caller's value.
     */
    public static final Integer type = COUNTRIES;

    /**
     * With copy false the cached list itself is returned, so any change the caller makes alters
     * the cache. With copy true each Rule is rebuilt from new Rule(0), and only index, path, key
     * and value are copied. When no list is stored for the type the result is null, whatever copy
     * is.
     */
    public static List<Rule> getOptions(int type, boolean copy)
    {
        List<Rule> result = optionCache.get(type);
        if (copy && result != null) {
            List<Rule> clone = new ArrayList<Rule>();
            for (Rule item : result) {
                Rule rule = new Rule(0);
                rule.index = item.index;
                rule.path = item.path;
                rule.key = item.key;
                rule.value = item.value;
                clone.add(rule);
            }
            return clone;
        }
        return result;
    }

    /**
     * Scans the list in order and returns the path of the first matching rule, or null when the
     * type has no list or nothing matches. A rule matches when path equals its key, or also its
     * value when byVal is true. path must not be null. Example: a rule with key "M" returns its
     * path for "M" in either mode.
     */
    public static String findOptionValue(int type, String path, boolean byVal)
    {
        List<Rule> result = optionCache.get(type);
        if (result != null) {
            for (Rule item : result) {
                if (byVal && path.equals(item.value)) {
                    return item.path;
                }
                if (path.equals(item.key)) {
                    return item.path;
                }
            }
        }
        return null;
    }

    /**
     * Acts only when the top activity is an UpdateUserActivity whose profile form has its field
     * keys, root view and change listener set, and the cache holds a list under TYPE_ALL (key 4);
     * it then calls bindOptionWidgets. Exceptions are reported and never rethrown.
     */
    public static void refreshUpdateUserGate()
    {
        try {
            if (ActivityStack.getTopActivity() instanceof UpdateUserActivity) {
                UpdateUserActivity activity = (UpdateUserActivity) ActivityStack.getTopActivity();
                try {
                    UpdateUserProfileFragment form = activity.profileFragment;
                    if (form != null && form.fieldKeys != null && optionCache.get(TYPE_ALL) != null
                            && form.rootView != null && form.changeListener != null) {
                        form.bindOptionWidgets();
                    }
                }
                catch (Exception oErr) {
                    CrashReporter.instance.reportSafely(oErr, true);
                }
            }
        }
        catch (Exception oErr) {
            CrashReporter.instance.reportSafely(oErr, true);
        }
    }

    public static void putOptions(int type, ArrayList<Rule> options)
    {
        // Replaces any list already stored under the type; the list is kept by reference.
        optionCache.put(type, options);
    }

    /**
     * Shared by every static method here; a type with no stored list reads as null.
     */
    public static final HashMap<Integer, List<Rule>> optionCache = new HashMap<Integer, List<Rule>>();

    /** 加载性别选项 **/
    public static void loadGenderOptions()
    {
        ArrayList<Rule> genderOptions = new ArrayList<Rule>();
        // Key "-1" with an empty label means no gender filter. Each rule's required flag is true
        // only when the account's gender equals its key. With no account or no gender, all three
        // rules keep the default from Rule(0).
        Rule genderAll = new Rule(0);
        genderAll.key = "-1";
        genderAll.path = "";
        SessionState sessionState = SessionState.current;
        if (sessionState.account != null && sessionState.account.getGender() != null) {
            genderAll.required = sessionState.account.getGender().equals(genderAll.key);
        }
        genderAll.index = 0;
        genderOptions.add(genderAll);
        Rule genderMale = new Rule(0);
        genderMale.key = "M";
        genderMale.path = AppUtils.getString(R.string.signup_gender_male);
        if (sessionState.account != null && sessionState.account.getGender() != null) {
            genderMale.required = sessionState.account.getGender().equals(genderMale.key);
        }
        genderMale.index = 1;
        genderOptions.add(genderMale);
        Rule genderFemale = new Rule(0);
        genderFemale.key = "F";
        genderFemale.path = AppUtils.getString(R.string.signup_gender_female);
        if (sessionState.account != null && sessionState.account.getGender() != null) {
            genderFemale.required = sessionState.account.getGender().equals(genderFemale.key);
        }
        genderFemale.index = 2;
        genderOptions.add(genderFemale);
        // Stored under 500, outside the range of the named type constants.
        optionCache.put(500, genderOptions);
    }

    /** 加载在线状态选项 **/
    public static void loadSearchOptions()
    {
        ArrayList<Rule> searchOptions = new ArrayList<Rule>();
        Rule searchAll = new Rule(0);
        searchAll.key = "-1";
        searchAll.path = "";
        SessionState sessionState = SessionState.current;
        // Needs an account whose config has a non-null onlineFilter, otherwise this throws
        // NullPointerException. Keys "-1", "1" and "0" stand for any, online and offline.
        searchAll.required = sessionState.account.config.onlineFilter.equals(searchAll.key);
        searchAll.index = 0;
        searchOptions.add(searchAll);
        Rule searchOnline = new Rule(0);
        searchOnline.key = "1";
        searchOnline.path = AppUtils.getString(R.string.search_online);
        searchOnline.required = sessionState.account.config.onlineFilter.equals(searchOnline.key);
        searchOnline.index = 1;
        searchOptions.add(searchOnline);
        Rule searchOffline = new Rule(0);
        searchOffline.key = "0";
        searchOffline.path = AppUtils.getString(R.string.search_offline);
        searchOffline.required = sessionState.account.config.onlineFilter.equals(searchOffline.key);
        searchOffline.index = 2;
        searchOptions.add(searchOffline);
        // Stored under 501, next to the gender list at 500.
        optionCache.put(501, searchOptions);
    }
}
