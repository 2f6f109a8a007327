/*
 * Caches one relation row's views so RelationGridAdapter looks them up once per inflated row.
 */
package com.mobile.eris.profile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class RelationViewHolder {

    public ImageView avatarView;
    public ImageView statusIcon;
    public TextView nameView;
    public TextView locationView;
    public TextView dateView;
    public TextView actionText;
    public View actionWrapper;
}
