package com.mobile.eris.profile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the views of one row of the balance transaction grid (BalanceTrnGridAdapter) and of the
 * account list (MultipleAccountsAdapter), so that a recycled row skips findViewById.
 */
public final class ViewHolder {
    public TextView dateView;
    public TextView operationView;
    public TextView amountView;
    public TextView totalView;
    public TextView nameView;
    public TextView locationView;
    public ImageView statusView;
    public ImageView imageView;
    public View itemView;
    public TextView emailView;
    public TextView loginDateView;
    public TextView chooseView;
    public ImageView chosenIcon;
    public ImageView statusIcon;
}
