/*
 * Holds the views of one match grid row. MatchesAdapter.getView looks them up once and keeps the
 * holder as the row's tag, so recycled rows skip the lookups.
 */
package app.broadcast;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final public class MatchRowViews {
    public ImageView rowImage;
    public ImageView personImage;
    public ImageView flagImage;
    public TextView nameText;
    public TextView locationText;
    public LinearLayout starsLayout;
    public TextView dateText;
    public ImageView deleteIcon;
    public ImageView messageIcon;
    public LinearLayout personLayout;
}
