/*
 * Plain field holder with no methods; each field is one view of a row and stays null until
 * assigned.
 */
package app.broadcast;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds one top list row's views.
 */
public final class WinnerViewHolder {
    public TextView orderView;
    public ImageView imageView;
    public TextView nameView;
    public TextView locationView;
    public TextView diamondView;
    public ImageView vipView;
    public ImageView flagView;
    public ImageView actionIcon;
    public LinearLayout liveLayout;
}
