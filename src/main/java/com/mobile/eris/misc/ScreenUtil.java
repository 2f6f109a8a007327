package com.mobile.eris.misc;

import android.content.Context;
import android.graphics.Point;

import app.util.AppUtils;

/** Screen sizes and dp/pixel conversion for the older screens; the same as AppUtils gives them. */
public class ScreenUtil {

    /** dp to pixels. */
    public static int getPixel(Context context, float dp) {
        return AppUtils.dpToPx(context, dp);
    }

    /** Pixels to dp. */
    public static int getDp(Context context, float px) {
        return AppUtils.pxToDp(context, px);
    }

    public static Point getScreenSize(Context context) {
        return AppUtils.getScreenSize(context);
    }

    public static int getStatusBarHeight(Context context) {
        return AppUtils.getStatusBarHeight(context);
    }
}
