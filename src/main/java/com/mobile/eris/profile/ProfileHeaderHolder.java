/*
 * Holds direct references to the views of one profile header, so code filling it can set the
 * avatar, name, status icons, age, location and a count without looking each view up again.
 */
package com.mobile.eris.profile;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.eris.custom.ImageViewObserver;

public final class ProfileHeaderHolder {
    public LinearLayout detailsLayout;
    public LinearLayout actionsLayout;
    public RelativeLayout infoLayout;
    public ImageViewObserver avatarView;
    public TextView nameView;
    public ImageView onlineView;
    public ImageView badgeView;
    public ImageView arrowView;
    public TextView ageView;
    public TextView locationView;
    public TextView countView;
}
