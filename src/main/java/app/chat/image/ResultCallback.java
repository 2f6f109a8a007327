/*
 * Takes an asynchronous image result and installs it into a ChatImageDrawable, then lays it out
 * and inserts the sticker. Mode 0 expects a Drawable in the first argument and stores it as the
 * blurred drawable. Every other mode expects a Bitmap. Failures are reported inside each handler.
 */
package app.chat.image;

import app.base2.AsyncCallback;
import app.util.CrashReporter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.mobile.eris.activity.ImageLoader;

public final class ResultCallback implements AsyncCallback {

    public final int mode;
    public final ImageLoader host;
    public final ChatImageDrawable target;
    /**
     * Passed through unchanged to ImageLoader.measureAndLayout.
     */
    public final Integer sessionId;

    public ResultCallback(ImageLoader host, ChatImageDrawable target, Integer sessionId, int mode) {
        this.mode = mode;
        this.host = host;
        this.target = target;
        this.sessionId = sessionId;
    }

    private void handleDrawable(Object[] o) {
        ChatImageDrawable target = this.target;
        try {
            // An empty argument array or a non-Drawable throws here and is reported; then the
            // layout steps are skipped.
            target.setBlurredDrawable((Drawable) o[0]);
            ImageLoader.measureAndLayout(host, target, sessionId);
            target.insertSticker();
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    private void handleBitmap(Object[] o) {
        ChatImageDrawable target = this.target;
        try {
            // An empty array or a non-Bitmap first argument throws here and is reported, so
            // nothing is set.
            Bitmap bitmap = (Bitmap) o[0];
            target.setBitmap(bitmap);
            ImageLoader.measureAndLayout(host, target, sessionId);
            target.insertSticker();
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    @Override
    public final void onSuccesfull(Object... o) {
        switch (mode) {
            // Any mode other than 0, not only 1, takes the bitmap path.
            default:
                handleBitmap(o);
                break;
            case 0:
                handleDrawable(o);
                break;
        }

    }

    @Override
    public final void onFailed(Object... objects) {
        // No mode reacts to failure, so the target keeps its previous content.
        switch (mode) {
        }
    }
}
