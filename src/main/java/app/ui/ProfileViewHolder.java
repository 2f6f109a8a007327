/*
 * Plain holder for the views of one profile row. Its public fields are unset until assigned and
 * carry no behaviour of their own.
 */
package app.ui;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class ProfileViewHolder {
    public TextView label;
    public TextView badge;
    public RelativeLayout extraRow;
    public LinearLayout rightColumn;
    public TextView title;
    public RelativeLayout headerRow;
    public RelativeLayout actionRow;
    public TextView subtitle;
    public FrameLayout frame;
    public LinearLayout detailsRow;
    public LinearLayout leftColumn;
}
