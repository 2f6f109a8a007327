/*
 * Caches an archive row's delete icon, text and photo views for recycled rows.
 */
package app.broadcast.game;

import android.widget.ImageView;
import android.widget.TextView;

public final class ArchiveViewHolder {
    public ImageView deleteIcon;
    public TextView label;
    public ImageView photo;
}
