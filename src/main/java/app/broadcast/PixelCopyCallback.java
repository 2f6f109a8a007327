/*
 * Bridges a PixelCopy request to an AsyncCallback: on success the target bitmap goes to
 * onSuccesfull, on any other result onFailed is called with no arguments.
 */
package app.broadcast;

import android.graphics.Bitmap;
import android.view.PixelCopy;

import app.base2.AsyncCallback;
import app.util.CrashReporter;

public final class PixelCopyCallback implements PixelCopy.OnPixelCopyFinishedListener {
    public final AsyncCallback callback;
    public final Bitmap bitmap;

    public PixelCopyCallback(AsyncCallback callback, Bitmap bitmap) {
        this.callback = callback;
        this.bitmap = bitmap;
    }

    @Override // android.view.PixelCopy.OnPixelCopyFinishedListener
    public final void onPixelCopyFinished(int copyResult) {
        AsyncCallback callback = this.callback;
        try {
            // The bitmap is the one given at construction; PixelCopy has filled it only when the
            // result is SUCCESS.
            if (copyResult == android.view.PixelCopy.SUCCESS) {
                callback.onSuccesfull(this.bitmap);
            } else {
                callback.onFailed();
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
