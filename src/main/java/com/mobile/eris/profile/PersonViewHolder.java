/*
 * Caches the five child views of one people grid row, so a recycled row does not search its layout
 * again.
 */
package com.mobile.eris.profile;

import android.widget.ImageView;
import android.widget.TextView;

public final class PersonViewHolder
{
    public TextView nameView;
    public TextView locationView;
    public ImageView statusView;
    public TextView dateView;
    public ImageView imageView;
}
