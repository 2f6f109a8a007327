/*
 * Used as an AsyncCallback, it puts the first result argument, cast to Bitmap, into one fixed
 * ImageView. Failed loads leave the view as it is.
 */
package app.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.base2.AsyncCallback;
import app.util.CrashReporter;

/*
 * Mode 0: sets the bitmap and makes the view visible
 * Other modes: only set the bitmap
 */
public final class ImageViewCallback implements AsyncCallback {
   /*  ---- Instance ---- */
    public final ImageView imageView;
    public final int mode;

    public ImageViewCallback(ImageView view, int mode) {
        this.mode = mode;
        this.imageView = view;
    }


    @Override
    public void onSuccesfull(Object... args) {
        switch (this.mode) {
            default:
                try {
                    // An empty args array or a non-Bitmap first argument throws here, and the
                    // exception is reported instead of reaching the caller.
                    imageView.setImageBitmap((Bitmap) args[0]);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            case 0:
                ImageView imgView = imageView;
                try {
                    imgView.setImageBitmap((android.graphics.Bitmap) args[0]);
                    // The view is made visible only after the bitmap is set, so if setImageBitmap
                    // throws, the visibility stays as it was.
                    imgView.setVisibility(ImageView.VISIBLE);
                } catch (Exception e) { 
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
        }
    }

    @Override
    public void onFailed(Object... args) {
        // No mode does anything on failure, so the view keeps its previous image and visibility.
        switch (this.mode) {
            case 1:
                break;
            case 0:
                break;
        }
    }

    private void onSuccessNoOp(Object... args) {}
    private void onFailedNoOp(Object... args) {}

}
