package com.mobile.eris.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The option lists the server sends with the configuration, kept by type for the whole process. The type numbers
 * are also the keys of the server's lookup object.
 */
public class LookUp extends BaseModel {
    public static final int HAIR_COLOR_TYPE = 1;
    public static final int EYE_COLOR_TYPE = 2;
    public static final int EYE_WEAR_TYPE = 3;
    public static final int BODY_ART_TYPE = 4;
    public static final int BODY_TYPE = 5;
    public static final int ETNICITY_TYPE = 6;
    public static final int BEST_FEATURE_TYPE = 7;
    public static final int APPEARANCE_TYPE = 8;
    public static final int DRINKING_TYPE = 9;
    public static final int SMOKING_TYPE = 10;
    public static final int RELATIONSHIP_TYPE = 11;
    public static final int ORIENTATION_TYPE = 12;
    public static final int OCCUPATION_TYPE = 13;
    public static final int ANNUAL_INCOME_TYPE = 14;
    public static final int LIVING_TYPE = 15;
    public static final int RELOCATION_TYPE = 16;
    public static final int SEEKING_RELATIONSHIP_TYPE = 17;
    public static final int EDUCATION_TYPE = 18;
    public static final int LANGUAGE_TYPE = 19;
    public static final int RELIGION_TYPE = 20;
    public static final int STARSIGN_TYPE = 21;
    public static final int ACCOMMODATION_TYPE = 22;
    public static final int GENDER_TYPE = 23;
    public static final int CITY_TYPE = 24;
    public static final int COUNTRY_TYPE = 25;

    static final Map<Integer, List<? extends Rule>> lookUps = new HashMap<Integer, List<? extends Rule>>();

    public static void putLookUp(int type, List<? extends Rule> options) {
        lookUps.put(type, options);
    }

    /**
     * The lists hold SelectOptions; callers take them as options of either name.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Rule> List<T> getLookUp(int type) {
        return (List<T>) lookUps.get(type);
    }

    /**
     * With copy true the caller gets its own list of new options, so that marking some selected leaves the shared
     * list untouched.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Rule> List<T> getLookUp(int type, boolean copy) {
        List<? extends Rule> options = lookUps.get(type);
        if (!copy || options == null) {
            return (List<T>) options;
        }
        List<SelectOption> result = new ArrayList<SelectOption>();
        for (Rule option : options) {
            SelectOption item = new SelectOption();
            item.setKey(option.getKey());
            item.setPath(option.getPath());
            item.setValue(option.getValue());
            item.setIndex(option.getIndex());
            result.add(item);
        }
        return (List<T>) result;
    }

    /**
     * Returns the value of the first option whose key (or, with byValue, whose value) equals the given one, or null.
     */
    public static String getLookUpValue(List<? extends Rule> options, String key, boolean byValue) {
        if (options == null || key == null) {
            return null;
        }
        for (Rule option : options) {
            if (key.equals(byValue ? option.getValue() : option.getKey())) {
                return option.getValue();
            }
        }
        return null;
    }
}
