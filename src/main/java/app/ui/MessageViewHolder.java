package app.ui;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of a notification row (MultiGridAdapter kind 1), kept as the row's tag.
 */
public final class MessageViewHolder {
    public TextView contentView;
    public TextView nameView;
    public ImageView statusIcon;
    public TextView dateView;
    public ImageView personIcon;
    public TextView actionLink;
    public LinearLayout actionLinkContainer;
}
