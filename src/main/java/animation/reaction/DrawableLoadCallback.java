/*
 * Does the same job as the bitmap callback for drawable loads: once a drawable is ready, it calls
 * placeGiftSender with the captured layouts, views, message, count, delay and multiplier. The
 * drawable passed in is not used here; only the signal that loading finished matters.
 */
package animation.reaction;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.droidsonroids.gif.GifImageView;

import app.chat.image.DrawableCallback;
import com.mobile.eris.model.ChatMessage2;

public final class DrawableLoadCallback implements DrawableCallback {
    public final BroadcastEffects host;
    public final RelativeLayout layout, parentLayout;
    public final TextView textView;
    public final ImageView imageView, badgeView;
    public final GifImageView gifView;
    public final ChatMessage2 model;
    public final Long delay;
    public final Integer count;
    /**
     * Forwarded unchanged to placeGiftSender.
     */
    public final int multiplier;
    public DrawableLoadCallback(int multiplier, BroadcastEffects host, ImageView imageView, ImageView badgeView, RelativeLayout layout, RelativeLayout parentLayout, TextView textView, ChatMessage2 model,Integer count, Long delay, GifImageView gifView) {
        this.host = host;
        this.layout = layout;
        this.parentLayout = parentLayout;
        this.textView = textView;
        this.imageView = imageView;
        this.gifView=gifView;
        this.badgeView=badgeView;
        this.model = model;
        this.delay=delay;
        this.count =count;
        this.multiplier =multiplier;
    }

    @Override
    public final void onDrawableReady(Drawable drawable) {
        // Unlike the bitmap variant, this call has no try/catch, so an exception from
        // placeGiftSender propagates to the code that delivers the drawable.
        host.placeGiftSender(layout,parentLayout,textView, imageView, gifView, badgeView,model,delay,count,multiplier);
    }
}
