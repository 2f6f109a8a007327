/*
 * Shows a loaded Bitmap in a GifImageView when an async load succeeds, and ignores failures. In
 * mode 0 a bad result is reported; in other modes it throws to the caller.
 */
package app.broadcast;

import android.graphics.Bitmap;

import app.util.AppGlobals.ErrorReporter;
import app.base2.AsyncCallback;
import pl.droidsonroids.gif.GifImageView;

public final class GifLoadCallback implements AsyncCallback {
    public final int mode;
    public final GifImageView image;

    public GifLoadCallback(GifImageView image, int mode) {
        this.mode = mode;
        this.image = image;
    }

    /**
     * Both ignore helpers are empty, so onFailed does nothing in either mode.
     */
    private final void ignoreFirst(Object... results) {
    }

    private final void ignoreSecond(Object... results) {
    }

    @Override // app.base2.AsyncCallback
    public final void onFailed(Object... results) {
        switch (this.mode) {
            case 0:
                ignoreFirst(new Object[0]);
                return;
            default:
                ignoreSecond(new Object[0]);
                return;
        }
    }

    @Override // app.base2.AsyncCallback
    public final void onSuccesfull(Object... results) {
        switch (this.mode) {
            case 0:
                try {
                    // Expects the Bitmap as the first result; an empty array or another type
                    // throws here and is reported.
                    Bitmap bitmap = (Bitmap)results[0];
                    image.setImageBitmap(bitmap);
                } catch (Exception e) {
                    ErrorReporter.instance.reportSafely(e, true);
                }
                return;
            default:
                Bitmap b2 = (Bitmap)results[0];
                image.setImageBitmap(b2);
        }
    }
}
