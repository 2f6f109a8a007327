/*
 * Holds one row's icon view and five text views as public fields, with no behavior of its own.
 */
package app.payout;

import android.widget.ImageView;
import android.widget.TextView;

public final class RowViewHolder {
    public ImageView iconView;
    public TextView statusText;
    public TextView primaryText;
    public TextView secondaryText;
    public TextView tertiaryText;
    public TextView quaternaryText;
}
