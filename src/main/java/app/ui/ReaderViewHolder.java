/*
 * Holds the avatar, status icon and name views of one reader cell.
 */
package app.ui;

import android.widget.ImageView;
import android.widget.TextView;

public final class ReaderViewHolder
{

    public ImageView avatar;
    public ImageView status;
    public TextView  name;

    public ReaderViewHolder()
    {
    }
}
