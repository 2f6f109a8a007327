/*
 * Holds the views of one item: badge icon and text, container, icon, left and right panels,
 * thumbnail and title. It has no behavior.
 */
package app.story;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViewHolder {
    public ImageView badgeIcon;
    public TextView badgeText;
    public View container;
    public ImageView icon;
    public ViewGroup leftPanel;
    public ViewGroup rightPanel;
    public ImageView thumbnail;
    public TextView title;
}
