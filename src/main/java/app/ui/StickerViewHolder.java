package app.ui;

import android.widget.ImageView;

/**
 * The view of one sticker cell (StickerGridAdapter), kept as the view's tag.
 */
public final class StickerViewHolder {
    public ImageView imageView;
}
