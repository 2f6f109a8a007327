package app.galrovex;

import android.widget.ImageView;
import android.widget.TextView;

import pl.droidsonroids.gif.GifImageView;

/** The views of a gift list row (MultiGridAdapter kind 3, layout gift_grid_item). */
public final class GiftViewHolder {
    public ImageView personImage;
    public GifImageView giftImage;
    public TextView personName;
    public TextView personLocation;
    public TextView dateView;
    public TextView sendView;
    public TextView msgView;
    public TextView acceptAction;
    public TextView rejectAction;
}
