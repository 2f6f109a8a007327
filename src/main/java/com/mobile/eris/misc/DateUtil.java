package com.mobile.eris.misc;

import android.content.Context;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.util.DateUtils;

/** Dates for the older screens and the older server replies (times in milliseconds). */
public class DateUtil {
    private static final String SHORT_DATE = "dd/MM/yyyy";

    public static Timestamp getCurrentDate() {
        return new Timestamp(System.currentTimeMillis());
    }

    /** Now plus the given number of days. */
    public static Timestamp getCurrentDate(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        return new Timestamp(calendar.getTimeInMillis());
    }

    public static long getCurrentDateInMillis() {
        return System.currentTimeMillis();
    }

    public static Timestamp toTimestamp(long millis) {
        return new Timestamp(millis);
    }

    public static Timestamp toDate(long millis) {
        return new Timestamp(millis);
    }

    /** The time in milliseconds for a request parameter; "" when there is none. */
    public static String getTime(Date date) {
        return date == null ? "" : String.valueOf(date.getTime());
    }

    /** A list date: the time for today, else the day and month. */
    public static String getTimeStr(Timestamp timestamp) {
        return DateUtils.formatShortDate(timestamp);
    }

    /** When a person was last seen: the later of the last login and logout. */
    public static String getLastSeenDate(Context context, Timestamp login, Timestamp logout) {
        return DateUtils.formatClampedDate(login, logout);
    }

    /** The phone's current time, for notifications. */
    public static String getPhoneTimeStr() {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
    }

    public static String toNormalString(Date date) {
        return date == null ? "" : new SimpleDateFormat(SHORT_DATE + " HH:mm", Locale.getDefault()).format(date);
    }

    public static String toShortStringDate(Date date) {
        return date == null ? "" : new SimpleDateFormat(SHORT_DATE, Locale.getDefault()).format(date);
    }

    public static String toShortStringTimestamp(Timestamp timestamp) {
        return toShortStringDate(timestamp);
    }

    /** Parses a dd/MM/yyyy date; null when the text is no such date. */
    public static Timestamp toShortDate(String text) {
        try {
            return new Timestamp(new SimpleDateFormat(SHORT_DATE, Locale.getDefault()).parse(text).getTime());
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }
}
