/*
 * Plain holder for the image views and checkbox label of one photo item, with no behaviour of its
 * own.
 */
package app.ui;

import android.widget.ImageView;

import com.mobile.eris.custom.LabelWithCheckBox;

public final class PhotoItemHolder {
    public ImageView thumbnail;
    public ImageView overlayIcon;
    public ImageView thumbnailBadge;
    public LabelWithCheckBox labelCheckBox;

    public PhotoItemHolder() {
    }
}
