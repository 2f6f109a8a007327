/*
 * Date and time helpers that turn server timestamps into local display strings, build relative and
 * future times, and make numeric IDs. toLocalTime shifts a time by the device's timezone offset,
 * and formatDate prints with a GMT formatter, so the printed wall-clock value is local time; the
 * display methods depend on that pairing. Formatting uses defaultLocale, taken from the app's
 * language code or English.
 */
package app.util;

import com.mobile.eris.misc.ApplicationExt;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import helpers.ValueUtils;

public abstract class DateUtils {

    /**
     * Built once at class load, so a later change of the language code is not picked up by this
     * field or its aliases.
     */
    public static final Locale defaultLocale = new Locale(ApplicationExt.getInstance().languageCode != null ? ApplicationExt.getInstance().languageCode : "en");
    /**
     * Minutes from Date.getTimezoneOffset, captured once at class load; the value is UTC minus
     * local time, so at UTC+3 it is -180.
     */
    public static final Integer timezoneOffset = DateUtils.currentTimestamp().getTimezoneOffset();
    /** The names some callers read defaultLocale by. */
    public static final Locale locale = defaultLocale;
    public static final Locale LOCALE = defaultLocale;

    /**
     * Convert a timestamp to the local time
     * @param timestamp The timestamp to convert
     * @return The local time representation of the given timestamp
     */
    public static Date toLocalTime(Timestamp timestamp){
        Date date = new java.util.Date(0);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(timestamp);

        // The offset is negated and added: at UTC+3, -180 becomes +180 minutes, so 12:00 UTC
        // becomes a Date whose GMT reading is 15:00. This only reads correctly when the result is
        // formatted or read in GMT, as formatDate and the GMT calendars here do.
        calendar.add(Calendar.MINUTE, (timezoneOffset * -1));
        date.setTime(calendar.getTime().getTime());

        return date;
    }

    /**
     * Format a number of minutes as hours and minutes separated by a colon
     * @param durationMinutes The duration in minutes, negative values count as zero
     * @return The formatted duration
     */
    public static String formatDuration(int durationMinutes) {
        String duration = "";

        if (durationMinutes < 0) {
            durationMinutes = 0;
        }

        // Example: 125 minutes gives 2 hours and 5 minutes; the hours go through
        // ValueUtils.appendIntToString with "0" because they are below 10, and the minutes are
        // written as ":05".
        int hours = durationMinutes / 60;
        int minutes = durationMinutes - hours * 60;

        if (hours < 10)
            duration += ValueUtils.appendIntToString(hours, "0");
        else
            duration += String.valueOf(hours);

        if (minutes < 10) {
            duration += ":0" + minutes;
        }
        else {
            duration += ":" + minutes;
        }

        return duration;
    }

    public static Timestamp currentTimestamp(){
        Long gmtMillis = Calendar.getInstance().getTimeInMillis();
        return new Timestamp(gmtMillis);
    }

    /**
     * Adds calendar days to the current moment, so the time of day is kept; negative counts go
     * back in time.
     */
    public static Timestamp timestampAfterDays(int numberOfDays){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.DATE, numberOfDays);
        Long gmtMillis = calendar.getTimeInMillis();
        return new Timestamp(gmtMillis);
    }

    /** The current time in milliseconds. */
    public static long now() {
        return System.currentTimeMillis();
    }

    public static String getTimestamp() {
        return String.valueOf(now());
    }

    /** A file-name suffix from the current local time, e.g. 20240131_154502. */
    public static String timestampSuffix() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
    }

    /** The current date as milliseconds. */
    public static Long currentDate() {
        return System.currentTimeMillis();
    }

    public static Date toDate(Timestamp timestamp) {
        return timestamp == null ? null : new Date(timestamp.getTime());
    }

    public static Date toLocal(Timestamp timestamp) {
        return toLocalTime(timestamp);
    }

    public static String format(Date date, String format, Locale locale) {
        return formatDate(date, format, locale);
    }

    /** A server time as local date and time, "dd/MM/yyyy HH:mm"; "" for null. */
    public static String formatDateTime(Timestamp timestamp) {
        return timestamp == null ? "" : formatDate(toLocalTime(timestamp), "dd/MM/yyyy HH:mm", defaultLocale);
    }

    /** A server time as local time in the given pattern; "" for null. */
    public static String formatLocalDate(Timestamp timestamp, String pattern) {
        return timestamp == null ? "" : formatDate(toLocalTime(timestamp), pattern, defaultLocale);
    }

    /** When a profile was last seen: the later of its last login and logout, as formatShortDate gives it. */
    public static String formatTimeRange(Timestamp login, Timestamp logout) {
        return formatClampedDate(login, logout);
    }

    /** When a chat partner was last seen, as formatShortDate gives it; "" when unknown. */
    public static String formatLastSeen(Timestamp lastSeen, String timeZone) {
        return formatShortDate(lastSeen);
    }

    public static Long currentTimeMillis(){
        Long gmtMillis = Calendar.getInstance().getTimeInMillis();
        return gmtMillis;
    }

    public static Timestamp timestampAfterYears(int numberOfYears){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.YEAR, numberOfYears);

        // For negative counts one more day is subtracted, so -18 gives the day before the date 18
        // years ago.
        if(numberOfYears < 0)
            calendar.add(Calendar.DATE, -1);

        Long gmtMillis = calendar.getTimeInMillis();
        return new Timestamp(gmtMillis);
    }

    /**
     * Shows HH:mm when the timestamp falls on today's local calendar day, and MMM dd otherwise.
     * Both dates are shifted by toLocalTime and read with GMT calendars, so the day comparison
     * uses local days. Null gives "", and any error is reported and also gives "".
     */
    public static String formatShortDate(Timestamp timestamp){
        try{
            if(timestamp == null)
                return "";

            Date date = toLocalTime(timestamp);
            Date now = toLocalTime(DateUtils.currentTimestamp());

            Calendar calendarDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"), defaultLocale);
            Calendar calendarNow = Calendar.getInstance(TimeZone.getTimeZone("GMT"), defaultLocale);

            calendarDate.setTime(date);
            calendarNow.setTime(now);

            if(calendarNow.get(Calendar.YEAR) == calendarDate.get(Calendar.YEAR) && calendarNow.get(Calendar.DAY_OF_YEAR) == calendarDate.get(Calendar.DAY_OF_YEAR)){
                return DateUtils.formatDate(calendarDate.getTime(), "HH:mm", defaultLocale);
            }

            return DateUtils.formatDate(calendarDate.getTime(), "MMM dd", defaultLocale);
        }
        catch (Throwable th){
            CrashReporter.instance.reportSafely(th, true);
        }
        return "";
    }

    /**
     * Concatenates the day of year plus 100, the seconds since GMT midnight and a random number
     * below 9999. Example: day 31 at 15:25:02 GMT gives "131" and "55502", and with random 42 the
     * result is 1315550242. The parts are not padded, so the length varies. On failure the result
     * is a random value below 1000000.
     */
    public static Long generateUniqueId() {
        try {
            Calendar now = Calendar.getInstance();
            now.setTimeZone(TimeZone.getTimeZone("GMT"));
            long currentMillis = now.getTimeInMillis();

            Calendar midNight = Calendar.getInstance();
            midNight.setTimeZone(TimeZone.getTimeZone("GMT"));
            midNight.set(midNight.get(Calendar.YEAR), midNight.get(Calendar.MONTH), midNight.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            long ms = midNight.getTime().getTime();
            long sec = (currentMillis - ms) / 1000;

            String flake = String.valueOf(now.get(Calendar.DAY_OF_YEAR) + 100);
            flake += String.valueOf(sec);

            return Long.parseLong(flake + new Random().nextInt(9999));
        }
        catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
            return (long)new Random().nextInt(1000000);
        }
    }

    /**
     * Formats the later of the two timestamps with formatShortDate; a null maxTimestamp leaves
     * timestamp as it is, and a null timestamp returns null even when maxTimestamp is set.
     */
    public static String formatClampedDate(Timestamp timestamp, Timestamp maxTimestamp) {
        if (maxTimestamp != null && timestamp != null && maxTimestamp.compareTo(timestamp) > 0)
            timestamp = maxTimestamp;
        return (timestamp == null) ? null : DateUtils.formatShortDate(timestamp);
    }

    /**
     * Uses "MMM dd" for dates in the current local year and "MMMM dd, yyyy" otherwise; errors,
     * such as a null timestamp, are reported and yield null.
     */
    public static String formatDateWithYear(Timestamp timestamp){
        try {
            Date date = toLocalTime(timestamp);
            Date now = toLocalTime(DateUtils.currentTimestamp());

            Calendar calendarDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"), defaultLocale);
            Calendar calendarNow = Calendar.getInstance(TimeZone.getTimeZone("GMT"), defaultLocale);

            calendarDate.setTime(date);
            calendarNow.setTime(now);

            int yearNow = calendarNow.get(Calendar.YEAR);
            int yearDate = calendarDate.get(Calendar.YEAR);

            String datePattern;

            if(yearNow == yearDate) datePattern = "MMM dd";
            else datePattern = "MMMM dd, yyyy";

            return DateUtils.formatDate(calendarDate.getTime(), datePattern, defaultLocale);

        }
        catch (Throwable th){
            CrashReporter.instance.reportSafely(th, true);
        }
        return null;
    }

    /**
     * Shows only the largest nonzero unit, counting months as 30 days and years as 12 such months.
     * Example: 3 days 5 hours ago is 4620 minutes, then 77 hours, then 3 days, giving "3d"; 400
     * days is 13 months, giving "1y".
     */
    public static String timeAgo(Long timestamp)
    {
        if (timestamp == null) {
            return "";
        }

        long currentTime = currentTimestamp().getTime();
        long totalMinutes = (currentTime - timestamp) / 1000 / 60;
        long minutes = totalMinutes;
        if(minutes >= 60) minutes = minutes % 60;
        long totalHours = totalMinutes / 60;
        long hours = totalHours;
        if(hours >= 24) hours = hours % 24;
        long totalDays = totalHours / 24;
        long days = totalDays;
        if(days >= 30) days = days % 30;
        long totalMonths = totalDays / 30;
        long months = totalMonths;
        if(months >= 12) months = months % 12;
        long years = totalMonths / 12;
        String timeAgo = "";

        if(years >= 1) timeAgo = years + "y";
        else if(months >= 1) timeAgo = months + "M";
        else if(days >= 1) timeAgo = days + "d";
        else if(hours >= 1) timeAgo = hours + "h";
        else timeAgo = minutes + "m";

        return timeAgo;
    }

    /**
     * Setting the GMT zone does not change the instant, so this returns the current epoch
     * milliseconds, the same value as now().
     */
    public static Long gmtNow(){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        calendar.setTimeInMillis(new Date().getTime());
        return calendar.getTimeInMillis();
    }

    /**
     * Parses dd/MM/yyyy in the default time zone and locale, giving local midnight of that day;
     * unparsable text throws ParseException.
     */
    public static Date parseDate(String dateString) throws ParseException {
        SimpleDateFormat simpledateformat = new SimpleDateFormat("dd/MM/yyyy");
        Date date = simpledateformat.parse(dateString);

        long dateAsLong = date.getTime();
        return new Date(dateAsLong);
    }

    /**
     * Format the given date into the specified pattern
     * @param date The date to format
     * @param format The format pattern
     * @return The date formatted to the specified pattern
     */
    public static String formatDate(Date date, String format, Locale locale)
    {
        SimpleDateFormat dateFormat;

        if (locale == null)
            dateFormat = new SimpleDateFormat(format);
        else
            dateFormat = new SimpleDateFormat(format, locale);

        // GMT is fixed here, so a Date already shifted by toLocalTime prints its local wall-clock
        // time without being shifted a second time.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        return dateFormat.format(date);
    }

    public static Timestamp toTimestamp(Date date) {
        return date == null ? null : new Timestamp(date.getTime());
    }

    public static Timestamp toTimestamp(Long millisecond){
        return new Timestamp(millisecond);
    }
}
