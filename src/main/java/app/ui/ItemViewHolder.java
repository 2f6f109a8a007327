/*
 * Plain holder for the text and image views of one list row; it has no behaviour.
 */
package app.ui;

import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViewHolder {

    public TextView subtitle;
    public ImageView badge;
    public TextView title;

    public ImageView icon;
    public TextView label;
}
