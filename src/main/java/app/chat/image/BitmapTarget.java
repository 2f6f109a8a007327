/*
 * Glide target that turns a loaded drawable into a bitmap for a ChatImageDrawable, then lays it
 * out and inserts the sticker.
 */
package app.chat.image;

import app.util.CrashReporter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mobile.eris.activity.ImageLoader;

public final class BitmapTarget extends SimpleTarget {

    public final Integer sessionId;
    public final ImageLoader host;
    public final ChatImageDrawable target;

    public BitmapTarget(ImageLoader host, final ChatImageDrawable target, Integer sessionId) {
        this.host = host;
        this.target = target;
        this.sessionId = sessionId;
    }

    @Override
    public void onResourceReady(Object o, Transition trans) {
        ChatImageDrawable target = this.target;
        try {
            // The resource is cast to Drawable, so a non-drawable resource throws here and is
            // reported; then nothing is set.
            Bitmap bitmap =  ImageLoader.drawableToBitmap((Drawable) o);
            // The bitmap is set first, so measureAndLayout and insertSticker both run with the
            // loaded image already on target.
            target.setBitmap(bitmap);
            ImageLoader.measureAndLayout(host, target, sessionId);
            target.insertSticker();
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
