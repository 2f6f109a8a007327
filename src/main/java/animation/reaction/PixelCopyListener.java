/*
 * Completes a PixelCopy of a broadcast view. A successful copy is scaled to
 * FrameGrabber.TARGET_SIZE wide and passed to FaceFilterCallback.onSuccesfull; any other result
 * goes to onFailed.
 */
package animation.reaction;

import android.graphics.Bitmap;
import android.view.PixelCopy;

import helpers.ValueUtils;

import app.util.CrashReporter;

public final class PixelCopyListener implements PixelCopy.OnPixelCopyFinishedListener {
    public final FrameGrabber cache;
    public final Bitmap bitmap;
    public final FaceFilterCallback callback;
    public PixelCopyListener(FrameGrabber cache, Bitmap bitmap, FaceFilterCallback callback) {
        this.cache = cache;
        this.bitmap = bitmap;
        this.callback = callback;
    }
    @Override
    public final void onPixelCopyFinished(int result) {
        Object[] args = new Object[1];
        boolean failed = false;
        try {
            if (result != PixelCopy.SUCCESS) {
                // Only a source-with-no-data error counts as failed, and that is the one case in
                // which onFailed posts a fallback with no faces.
                failed = result == PixelCopy.ERROR_SOURCE_NO_DATA;
                callback.onFailed(failed);
                return;
            }
            Bitmap scaled = bitmap;
            int size = FrameGrabber.TARGET_SIZE;
            // The height comes from ValueUtils.scaleRound on the source height, source width and
            // target size. The full-size copy is then recycled, and the callback recycles the
            // scaled one.
            args[0] = Bitmap.createScaledBitmap(
                    scaled,
                    size,
                    ValueUtils.scaleRound(scaled.getHeight(), scaled.getWidth(), size),
                    true);
            scaled.recycle();
            callback.onSuccesfull(args);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, false);
        }
    }
}
