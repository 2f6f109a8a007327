/*
 * Pairs one OrderItem with the photo, title, subtitle, icon and detail views that show it in a
 * list row.
 */
package com.mobile.eris.profile;

import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.eris.model.OrderItem;

public final class ProfileItemHolder {
    public OrderItem profile;
    public ImageView photoView;
    public TextView titleView;
    public TextView subtitleView;
    public ImageView iconView;
    public TextView detailView;
}
