/*
 * Receives the result of an asynchronous bitmap load, sets the bitmap on the GIF view, and then
 * hands every captured view and value to BroadcastEffects.placeGiftSender to position the gift
 * sender layout. The constructor only captures its arguments; all the work happens in
 * onSuccesfull.
 */
package animation.reaction;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.droidsonroids.gif.GifImageView;

import app.base2.AsyncCallback;
import app.util.CrashReporter;
import com.mobile.eris.model.ChatMessage2;

public final class BitmapLoadCallback implements AsyncCallback {
    public final BroadcastEffects host;
    public final GifImageView gifView;
    public final RelativeLayout layout, parentLayout;
    public final TextView textView;
    public final ImageView imageView, badgeView;
    public final ChatMessage2 model;
    public final Long delay;
    public final Integer count;
    /**
     * Forwarded unchanged to placeGiftSender, together with count and delay.
     */
    public final int multiplier;
    public BitmapLoadCallback(int multiplier, BroadcastEffects host, ImageView imageView, ImageView badgeView, RelativeLayout layout, RelativeLayout parentLayout, TextView textView, ChatMessage2 model, Integer count, Long delay, GifImageView gifView) {
        this.host = host;
        this.gifView = gifView;
        this.layout = layout;
        this.parentLayout = parentLayout;
        this.textView = textView;
        this.imageView = imageView;
        this.badgeView = badgeView;
        this.model = model;
        this.delay = delay;
        this.count = count;
        this.multiplier = multiplier;
    }

    /**
     * A failed load does nothing, so placeGiftSender is not called and the layout is not placed.
     */
    @Override
    public final void onFailed(Object... results) {
    }

    @Override
    public final void onSuccesfull(Object... results) {
        try {
            // Expects the bitmap as the first result; an empty array or another type throws, the
            // error is reported below, and placement is skipped.
            Bitmap bitmap = (Bitmap) results[0];
            // The bitmap is set before placement so the GIF view already has content when it is
            // positioned.
            this.gifView.setImageBitmap(bitmap);
            host.placeGiftSender(this.layout,this.parentLayout,this.textView,this.imageView, this.gifView, this.badgeView, this.model,this.delay, this.count,this.multiplier);
        } catch (Exception e) {
            CrashReporter.getInstance().reportSafely(e, true);
        }
    }
}
