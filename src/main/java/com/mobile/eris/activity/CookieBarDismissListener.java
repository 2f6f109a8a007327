/*
 * Clears the owning activity's cookieBar reference when the banner is dismissed, so the activity
 * no longer holds a banner that has closed.
 */
package com.mobile.eris.activity;

import cookiebar.DismissListener;

public final class CookieBarDismissListener implements DismissListener {

    public final ShowCookieBarTask owner;

    public CookieBarDismissListener(ShowCookieBarTask owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss() {

        final BaseActivity activity = this.owner.activity;
        activity.cookieBar = null;
    }
}
