/*
 * Static helpers shared across the app: server, storage and image base URLs read from settings
 * with fallbacks, a request counter, random numbers, identity and running-service checks, and
 * showing or clearing tooltip views. The URL getters form a chain in which each null or empty
 * setting falls back to the next, ending at the server_base_url string resource. Tooltips are
 * shown by filling a TooltipBuilder, recording the anchor's dialog in DialogHolder, then creating
 * and showing a TooltipView; removeTooltips later strips such views from a dialog window.
 */
package app.util;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import app.base2.AppSession;
import app.base2.PrefsManager;
import tooltip.BannerPlacement;
import tooltip.TooltipBuilder;
import tooltip.TooltipConfig;
import tooltip.TooltipView;
import ui.DialogHolder;

public abstract class AppHelper {

    static {
        new HashMap<>();
    }

    public static long lastRunTime;
    /**
     * Advanced by nextCounter; it starts at 100, so the first value handed out is 101.
     */
    public static int requestCounter = 100;

    public static String getServerBaseUrl() {
        return AppUtils.getString(R.string.server_base_url);
    }

    /**
     * Reads STORAGE_URL from the preferences; a read error is reported and treated like a missing
     * value, so a failed or empty read returns getServerBaseUrl().
     */
    public static String getStorageUrl() {
        PrefsManager prefsManager = PrefsManager.getInstance();
        String url;
        try {
            url = prefsManager.prefs.getString("STORAGE_URL");
        }
        catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, false);
            url = null;
        }
        if (!AppUtils.isNullOrEmpty(url)) {
            return url;
        }
        return getServerBaseUrl();
    }

    /**
     * Each call pre-increments, so successive calls return 101, 102, 103 and so on.
     */
    public static int nextCounter() {
        requestCounter++;
        if (requestCounter > Integer.MAX_VALUE) {
            requestCounter = 100;
        }
        return requestCounter;
    }

    /**
     * Returns a value from min to max inclusive: with min 3 and max 5 the range is 3, nextInt
     * gives 0 to 2, and the results are 3, 4 or 5; when max is below min the range is forced to 1
     * and min itself is returned.
     */
    public static int randomInRange(int min, int max) {
        int range = (max - min) + 1;
        if (range <= 0) {
            range = 1;
        }
        Random random = new Random();
        return min + random.nextInt(range);
    }

    /**
     * Uses the session settings' storage URL, falling back to the server base URL when it is null
     * or empty.
     */
    public static String getStoredBaseUrl() {
        String url = AppSession.DEFAULT.settings.getStorageUrl();
        if (AppUtils.isNullOrEmpty(url)) {
            url = getServerBaseUrl();
        }
        return url;
    }

    /**
     * The server of the app's images: the session settings' server URL, else the server base URL.
     */
    public static String getServerUrl() {
        String url = AppSession.DEFAULT.settings.getServerUrl();
        if (AppUtils.isNullOrEmpty(url)) {
            url = getServerBaseUrl();
        }
        return url;
    }

    /**
     * The base of gift and sticker image paths: the session settings' image base URL, else the
     * stored base URL.
     */
    public static String getImageBaseUrl() {
        // With this step and getStoredBaseUrl's, the result falls through up to three sources: the
        // image base setting, the storage setting, then the server_base_url resource.
        String url = AppSession.DEFAULT.settings.getImageBaseUrl();
        if (AppUtils.isNullOrEmpty(url)) {
            url = getStoredBaseUrl();
        }
        return url;
    }

    public static int generateViewId() {
        return View.generateViewId();
    }

    /**
     * False when the ID is null or when the session has no settings or network, so callers need no
     * null checks of their own; otherwise it compares by value with equals against the network's
     * user ID.
     */
    public static boolean isCurrentUser(Long userId) {
        return userId != null
                && AppSession.DEFAULT.settings != null
                && AppSession.DEFAULT.settings.getNetwork() != null
                && userId.equals(AppSession.DEFAULT.settings.getNetwork().getUserId());
    }

    /**
     * Scans every service the ActivityManager reports and matches on the fully qualified class
     * name; any exception is reported and the method answers false.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        boolean serviceRunning = false;
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
            if (services != null) {
                for (ActivityManager.RunningServiceInfo service : services) {
                    if (service.service.getClassName().equals(serviceClass.getName()))
                        serviceRunning = true;
                }
            }
        }
        catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
        return serviceRunning;
    }

    /**
     * Removes each TooltipView that is a direct child of the dialog window's decor view; a null
     * dialog or window makes this a no-op.
     */
    public static void removeTooltips(AlertDialog dialog) {
        if (dialog != null && dialog.getWindow() != null) {
            ViewGroup rootView = (ViewGroup) dialog.getWindow().getDecorView();

            // Matches are collected first and removed afterwards, because removing inside the
            // indexed loop would shift later children down and skip the one after each removal.
            List<View> childrenToRemove = null;
            for (int i = 0; i < rootView.getChildCount(); i++) {
                View child = rootView.getChildAt(i);
                if (child instanceof TooltipView) {
                    if (childrenToRemove == null) {
                        childrenToRemove = new ArrayList<>();
                    }
                    childrenToRemove.add(child);
                }
            }

            if (childrenToRemove != null) {
                for (View view : childrenToRemove) {
                    rootView.removeView(view);
                }
            }
        }
    }

    /**
     * Uses offset 4000 and ToolTipLayoutHoianStyle; showTooltipAltStyle differs only in using
     * ToolTipLayoutHoianStyle2.
     */
    public static void showTooltip(final View anchorView, final String message, final BannerPlacement placement) {
        showTooltipWithStyle(anchorView, message, placement, 4000, R.style.ToolTipLayoutHoianStyle);
    }

    /**
     * Does nothing for a null anchor, and any failure while building or showing is reported
     * instead of thrown.
     */
    public static void showTooltipWithStyle(final View anchorView, final String message, final BannerPlacement placement, int offset, int style) {
        if (anchorView != null) {
            try {
                Object dialogTag = anchorView.getTag(R.id.input_dialog);
                TooltipConfig config;
                // A tag under R.id.input_dialog switches the config to interactive and
                // dismissible.
                if (dialogTag != null) {
                    config = new TooltipConfig();
                    config.setInteractive(true);
                    config.setDismissible(true);
                }
                else {
                    config = new TooltipConfig();
                    config.setInteractive(false);
                    config.setDismissible(false);
                }

                // default values
                final TooltipBuilder builder = new TooltipBuilder();
                // Most of these defaults are overwritten below (arrow position, duration 900 ms,
                // delay 400 ms, custom layout, computed width, the given style with no attribute
                // style, arrow reset to true), so only id 101 survives unchanged.
                builder.layoutResource = R.layout.tooltip_textview;
                builder.arrowPosition = 0;
                builder.delayMillis = 0L;
                builder.maxWidth = -1;
                builder.styleResource = R.style.ToolTipLayoutDefaultStyle;
                builder.attrResource = R.attr.ttlm_defaultStyle;
                builder.durationMillis = 0L;
                builder.showArrow = true;
                builder.id = 101;

                builder.checkNotBuilt();
                builder.anchor = anchorView;
                builder.placement = placement;
                builder.checkNotBuilt();
                // The config contributes only its arrow position to the builder.
                builder.arrowPosition = config.arrowPosition;
                builder.offset = offset;
                builder.checkNotBuilt();
                builder.durationMillis = 900L;
                builder.checkNotBuilt();
                builder.delayMillis = 400L;
                builder.layoutResource = R.layout.custom_tooltip_textview;
                builder.checkNotBuilt();
                builder.text = message;
                // Caps the tooltip at the display width minus 50 dp, leaving a margin on the
                // screen.
                int maxWidth = AppUtils.getDisplaySize(anchorView.getContext()).x - AppUtils.dpToPx(anchorView.getContext(), 50);
                builder.checkNotBuilt();
                builder.maxWidth = maxWidth;
                builder.checkNotBuilt();
                builder.attrResource = 0;
                builder.styleResource = style;
                builder.checkNotBuilt();
                builder.showArrow = true;
                builder.checkNotBuilt();
                builder.dismissOnTouch = true;
                // centered tooltips are shown without an arrow
                builder.showArrow = builder.showArrow && builder.placement != BannerPlacement.CENTER;

                // DialogHolder.dialog is set from the same tag before the TooltipView is created,
                // so it holds the anchor's dialog, or null when there is none; a tag that is not a
                // Dialog fails the cast and lands in the catch.
                DialogHolder.dialog = (Dialog) anchorView.getTag(R.id.input_dialog);
                new TooltipView(anchorView.getContext(), builder).show();
            }
            catch (Exception ex) {
                CrashReporter.instance.reportSafely(ex, true);
            }
        }
    }

    public static void showTooltipAltStyle(final View anchorView, final String message, final BannerPlacement placement) {
        showTooltipWithStyle(anchorView, message, placement, 4000, R.style.ToolTipLayoutHoianStyle2);
    }
}
