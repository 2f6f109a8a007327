/*
 * On each scroll of another profile's page, switches between a transparent app bar and a compact
 * toolbar. The toolbar shows the profile's small round photo, name, age and last-seen or online
 * status. The same handler shows or hides the native ad depending on whether the banner ad is
 * visible. The switch point comes from the presenter's photoSize and the app bar height. The
 * toolbar colour comes from the resource id in typedValue. Errors are reported without being
 * rethrown.
 */
package com.mobile.eris.profile;

import android.graphics.Color;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.appbar.AppBarLayout;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.Booking;

import app.storage.ImageLoader;
import app.util.AppGlobals.AppSession;
import app.util.AppUtils;
import app.util.AppGlobals.ErrorLogger;
import app.util.AppGlobals.TimeUtils;
import app.util.AppGlobals.ViewUtils;

public final class ProfileScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    public final ScrollView scrollView;
    public final OtherProfilePage presenter;
    public final AppBarLayout appBar;
    /**
     * Its resourceId must name a colour resource; the app bar takes that colour once the toolbar
     * shows.
     */
    public final TypedValue typedValue;
    public final View rootView;

    public ProfileScrollListener(OtherProfilePage p, ScrollView s, AppBarLayout a, TypedValue t, View r) {
        this.presenter = p;
        this.scrollView = s;
        this.appBar = a;
        this.typedValue = t;
        this.rootView = r;
    }

    @Override
    public final void onScrollChanged() {
        OtherProfilePage p = this.presenter;
        try {
            int scrollY = this.scrollView.getScrollY();
            Booking profileUser = p.profileUser;
            View view = this.rootView;
            // The compact toolbar appears only when scrollY passes the shown photo height minus app
            // bar height. For example, height 1200 and app bar 150 keep it hidden up to scrollY 1050.
            // It stays hidden while no profile is loaded.
            if (profileUser == null || scrollY <= p.photoSize.y - appBar.getHeight()) {
                view.findViewById(R.id.profile_toolbar_layout).setVisibility(View.GONE);
                appBar.setBackgroundColor(Color.TRANSPARENT);
            } else {
                appBar.setBackgroundColor(p.activity.getResources().getColor(this.typedValue.resourceId));
                ImageView image = (ImageView) view.findViewById(R.id.profile_toolbar_img);
                MainActivity mainActivity = (MainActivity) AppSession.getInstance().mainActivity;
                ((ImageLoader) MainActivity.imageHolder.imageLoader).loadProfileImage(profileUser, "smallImage=true&circle=true", image, "circle");
                TextView name = (TextView) view.findViewById(R.id.profile_toolbar_name);
                ViewUtils.applyTextFix(name);
                // The name is shortened by AppUtils.ellipsize before being combined with age and
                // visibility.
                name.setText(AppUtils.formatProfileTitle(AppUtils.ellipsize(12, profileUser.getName(), true), profileUser.getAge(), profileUser.isVisible()));
                TextView lastSeenView = (TextView) view.findViewById(R.id.profile_toolbar_lastseen);
                // Rank 1 shows the online label. Any other or null rank shows a date built from
                // expiresAt and closedAt.
                if (profileUser.getRank() == null || profileUser.getRank().intValue() != 1) {
                    lastSeenView.setText(TimeUtils.formatClampedDate(profileUser.getExpiresAt(), profileUser.getClosedAt()));
                } else {
                    lastSeenView.setText(AppUtils.getString(R.string.search_online));
                }
                view.findViewById(R.id.profile_toolbar_layout).setVisibility(View.VISIBLE);
            }
            // Hide the native ad while the banner ad is visible, show it again otherwise.
            View nativeView = view.findViewById(R.id.profile_native_ads);
            Rect hitRect = new Rect();
            this.scrollView.getHitRect(hitRect);
            // getLocalVisibleRect returns whether any part of the banner is visible and overwrites
            // hitRect with that visible area.
            boolean bannerVisible = view.findViewById(R.id.profile_banner_ads).getLocalVisibleRect(hitRect);
            // Only these two changes are made, so a native ad in INVISIBLE state is left as it is.
            if (nativeView.getVisibility() == View.VISIBLE && bannerVisible) {
                nativeView.setVisibility(View.GONE);
            } else if (nativeView.getVisibility() == View.GONE && !bannerVisible) {
                nativeView.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ErrorLogger.instance.reportSafely(ex, false);
        }
    }
}
