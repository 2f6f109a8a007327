/*
 * When run, shows a warning banner on an activity. It fills the CookieBarParams carried by a new
 * MultiPurposeHandler, shows the banner and stores the result in the activity's cookieBar field.
 * The CookieBarDismissListener set as dismiss listener sets that field back to null when the
 * banner goes away.
 */
package com.mobile.eris.activity;

import com.mobile.android.eris.R;

import app.broadcast.game.MultiPurposeHandler;
import app.util.CrashReporter;

import cookiebar.CookieBarParams;

public final class ShowCookieBarTask implements Runnable {

    public final BaseActivity activity;

    public final String message;

    public final int textResId;

    public final int actionResId;

    public final int iconResId;

    public ShowCookieBarTask(int textResId, int actionResId, int iconResId, BaseActivity activity, String message) {
        this.activity = activity;
        this.textResId = textResId;
        this.message = message;
        this.actionResId = actionResId;
        this.iconResId = iconResId;
    }

    @Override
    public final void run() {

        try {
            final BaseActivity activity = this.activity;
            final MultiPurposeHandler controller = new MultiPurposeHandler(activity);
            final CookieBarParams builder = (CookieBarParams) controller.payload;
            // The title comes from textResId and the message is used as given, while the
            // background, icon and action colour are fixed.
            final String title = activity.getString(this.textResId);
            builder.title = title;
            builder.backgroundColor = R.color.yellowGreenColor;
            builder.iconRes = R.drawable.icon_warning;
            builder.message = this.message;
            builder.position = this.actionResId;
            builder.actionColor = R.color.material_red_300;
            builder.dismissListener = new CookieBarDismissListener(this);
            final CookieBarDismissListener listener = new CookieBarDismissListener(this);
            final String string = activity.getString(R.string.left_menu_close);
            // The action button is labelled with the close string and gets its own
            // CookieBarDismissListener instance.
            builder.actionText = string;
            builder.actionListener = listener;
            builder.duration = this.iconResId;
            activity.cookieBar = controller.showBanner();

        } catch (final Exception ex) {
            // Because the field is assigned last, any failure while building or showing the banner
            // is reported and leaves cookieBar unchanged.
            CrashReporter.instance.reportSafely(ex, true);
        }
    }
}
