package app.chat.image;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.mobile.eris.activity.ImageLoader;

import app.util.CrashReporter;

/**
 * Receives a loaded picture for a ChatImageDrawable. Kind 0: a picture of a chat message; it is
 * sized to the message text and the text laid out again. Kind 1: an emoticon for the message
 * field; it is sized to the text and inserted at the cursor.
 */
public final class PickerCallback implements DrawableCallback {

    public final ImageLoader loader;
    public final ChatImageDrawable target;
    public final Integer cacheKey;
    public final int kind;

    public PickerCallback(ImageLoader loader, ChatImageDrawable target, Integer cacheKey, int kind) {
        this.loader = loader;
        this.target = target;
        this.cacheKey = cacheKey;
        this.kind = kind;
    }

    @Override
    public void onDrawableReady(Drawable drawable) {
        try {
            if (kind == 0) {
                target.setBlurredDrawable(drawable);
                ImageLoader.measureAndLayout(loader, target, cacheKey);
            } else {
                target.image = drawable;
                int size = Math.round(((TextView) target.view).getTextSize() * 1.5f);
                target.applyBounds(0, 0, size, size);
                target.insertSticker();
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
