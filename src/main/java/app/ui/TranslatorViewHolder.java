/*
 * A plain container of six public view references with no behaviour; whoever fills the row assigns
 * and reads them directly.
 */
package app.ui;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder for a list row.
 */
public final class TranslatorViewHolder {

    public ImageView outgoingIcon;
    public TextView outgoingLabel;
    public ImageView incomingIcon;
    public TextView incomingLabel;
    public ImageView translateIcon;
    public ImageView statusIcon;
}
