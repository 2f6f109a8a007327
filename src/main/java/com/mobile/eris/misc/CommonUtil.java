/*
 * A mix of static helpers for the app: ids for views made at runtime, language names, random
 * numbers and rounding, rounded backgrounds, checks on running services, tooltips, killing the
 * process, checking the admin user and looking up the base URL. Most of them work alone. The
 * tooltip, admin and URL helpers read the current activity, the server settings in UserData, or
 * string resources.
 */
package com.mobile.eris.misc;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;

import com.mobile.android.eris.R;
import com.mobile.eris.common.ActivityStateManager;
import com.mobile.eris.common.UserData;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class CommonUtil {

    static final int gen_start = 100;
    static final int gen_max = 2147483647;
    static int gen_next = gen_start;


    /**
     * Shared counter for view ids; the first call returns 101 and each later call returns one
     * more.
     */
    public static int getNextCompId() {

        gen_next++;

        if (gen_next > gen_max) {

            gen_next = gen_start;
        }

        return gen_next;
    }


    /**
     * Matches only the language part of each installed locale and returns its name in the device's
     * default locale. For example, "de" gives "German" on an English device. An unknown code gives
     * "".
     */
    public static String getLanguageName(String languageCode) {

        Locale[] locales = Locale.getAvailableLocales();
        for (Locale locale : locales) {

            String isoCode = locale.getLanguage();
            if (isoCode.equals(languageCode)) {

                return locale.getDisplayLanguage();
            }
        }

        return "";
    }


    /**
     * Both ends are inclusive. For example, min 1 and max 6 give nextInt(6) + 1, which is a number
     * from 1 to 6.
     */
    public static int generateNumber(int min, int max) {

        return new Random().nextInt((max - min) + 1) + min;
    }


    /**
     * Scales, rounds and scales back. For example, 3.14159 with 2 places becomes 314.159, which
     * rounds to 314 and gives 3.14.
     */
    public static double round(double value, int places){
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    public static double roundWithDecimalPoint(double value, int places){

        // new BigDecimal(double) keeps the exact binary value. For example, 2.675 is stored as
        // 2.67499…, so it rounds to 2.67, not 2.68.
        return  new BigDecimal(value).setScale(places, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static void setViewRoundColor(View view, int color) {

        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setShape(GradientDrawable.RECTANGLE);
        // The radius is in pixels, so corners look smaller on denser screens.
        shape.setCornerRadius(35);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(shape);
        }
        else {
            view.setBackgroundDrawable(shape);
        }
    }


    public static boolean isServiceRunning(Context context, Class serviceClass) {

        boolean serviceIsRunning = false;

        try {

            ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

            // Lists every running service and compares class names. Any exception is logged, and
            // the method returns false.
            List<ActivityManager.RunningServiceInfo> servicesList = manager.getRunningServices(Integer.MAX_VALUE);

            if (servicesList != null) {

                for (ActivityManager.RunningServiceInfo serviceInfo: servicesList) {

                    if (serviceInfo.service.getClassName().equals(serviceClass.getName())) {

                        serviceIsRunning = true;
                    }
                }
            }

        }
        catch(Exception e) {

            ExceptionHandler.getInstance().handle(e);
        }

        return serviceIsRunning;
    }

    public static void showToolTip(final View anchorView, final String text, Tooltip.Gravity position) {

        // Default time in milliseconds before the tooltip closes by itself.
        final int showTime = 4000;

        showToolTip(anchorView, text, position, showTime);
    }

    public static void showToolTip(final View anchorView, final String text, Tooltip.Gravity position, int showTime) {

        final Activity activity = ActivityStateManager.getInstance().getCurrentActivity();

        // The tooltip is tied to the current activity, and its width is capped at the screen width
        // minus ScreenUtil.getPixel(context, 50). Taps inside or outside close it, and so does the
        // timeout.
        Tooltip.TooltipView view = Tooltip.make(activity,
                new Tooltip.Builder(101)
                        .anchor(anchorView, position)
                        .closePolicy(new Tooltip.ClosePolicy()
                                .insidePolicy(true, false)
                                .outsidePolicy(true, false), showTime)
                        .activateDelay(900)
                        .showDelay(400)
                        .text(text)
                        .maxWidth(ScreenUtil.getScreenSize(anchorView.getContext()).x - (ScreenUtil.getPixel(anchorView.getContext(), 50)))
                        .withStyleId(R.style.ToolTipLayoutHoianStyle)
                        .withOverlay(true)

                        .build()
        );

        // show tooltip
        view.show();
    }

    public static void closeApplication() {

        // The process is killed at once, so the System.exit line after it may never run.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    public static boolean isAdmin(Long profileId) {

        // True only when the id equals the admin user's id in the server settings. A null id or no
        // admin user gives false.
        if (    profileId != null &&
                UserData.getInstance().getServer().getAdminUser() != null &&
                profileId.equals(UserData.getInstance().getServer().getAdminUser().getId())) {

            return true;
        }

        return false;
    }


    public static String getBaseUrl() {

        return StringUtil.getString(R.string.server_base_url);
    }

    public static void callGarbageCollector() {
    }
}
