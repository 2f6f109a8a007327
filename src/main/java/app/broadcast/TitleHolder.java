/*
 * Holds one title TextView reference.
 */
package app.broadcast;

import android.widget.TextView;

public final class TitleHolder {

    public TextView titleView;
}
