/*
 * Lists the string keys for objects held while the app runs, and each value equals its field name,
 * so a key seen as text leads straight back to its constant. The values must stay distinct,
 * because two fields with the same value would name the same stored object.
 */
package com.mobile.eris.cons;

/**
 * Keys of objects used during running time.
 */
public class StateObjects {
    public static String SERVER = "SERVER";
    public static String MSG = "MSG";
    public static String PERSON = "PERSON";
    public static String PROFILE_PERSON = "PROFILE_PERSON";
    public static String PERSON_SELECT = "PERSON_SELECT";
    public static String PROFILE_VIEW = "PROFILE_VIEW";
    public static String REMOTE_RESULT = "REMOTE_RESULT";
    public static String SELECT_OPTION = "SELECT_OPTION";
    public static String FILE_DATA = "FILE_DATA";
    public static String LAST_VIEW_NAME = "LAST_VIEW_NAME";
    public static String USER_SETTING = "USER_SETTING";
    public static String SEARCH_CRITERIA = "SEARCH_CRITERIA";
    public static String ABUSE_REASON = "ABUSE_REASON";
    public static String GIFT = "GIFT";
    public static String LOOK_UP = "LOOK_UP";
    public static String ADS_INFO = "ADS_INFO";
}
