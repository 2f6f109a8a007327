/*
 * A field-only record with no methods. Every field starts null, so the code that builds a comment
 * row must fill each view and the item itself.
 */
package com.mobile.eris.profile;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.eris.model.CommentItem;

/**
 * Holds one comment row's views and the comment it shows.
 */
public final class CommentViewHolder {
    public TextView content;
    public TextView nameView;
    public ImageView statusIcon;
    public TextView dateView;
    public ImageView personIcon;
    public ImageView menuIcon;
    public TextView actionLink;
    public LinearLayout actionContainer;
    public CommentItem item;
}
