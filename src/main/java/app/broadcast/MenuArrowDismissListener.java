/*
 * When a dialog closes, sets arrowView's image back to the up-arrow drawable loaded from host's
 * activity; both references are fixed at construction and the dialog argument is ignored.
 */
package app.broadcast;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.mobile.android.eris.R;

public final class MenuArrowDismissListener implements DialogInterface.OnDismissListener {
    public final BroadcastPanel host;
    public final ImageView arrowView;

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        Drawable icon = host.activity.getDrawable(R.drawable.icon_broadcast_menuarrowup);
        this.arrowView.setImageDrawable(icon);
    }

    public MenuArrowDismissListener(BroadcastPanel host, ImageView arrowView) {
        this.host = host;
        this.arrowView = arrowView;
    }
}
