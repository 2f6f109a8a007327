package com.mobile.eris.profile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds one visitor row's views. Every field is public and stays null until assigned.
 */
public final class VisitorViewHolder {
    public ImageView photoView;
    public TextView timeView;
    public ImageView badgeIcon;
    public TextView countView;
    public ImageView statusIcon;
    public ImageView moreIcon;

    public View rootView;
    public ViewGroup leftContainer;
    public ViewGroup rightContainer;
    public TextView nameView;
}
