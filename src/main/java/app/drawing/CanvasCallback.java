/*
 * Links the drawing canvas to image picking. It can launch a picker from the toolbar's activity,
 * and when a bitmap is delivered it installs the bitmap as the canvas background. A failed launch
 * is reported rather than thrown, and onEmpty does nothing.
 */
package app.drawing;

import app.util.CrashReporter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import drawing.BitmapConsumer;

import com.mobile.eris.activity.PickerCallback;

import app.chat.image.FileUploader;

public final class CanvasCallback implements BitmapConsumer, PickerCallback {
    public final DrawingToolbar toolbar;

    public CanvasCallback(DrawingToolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void openPicker() {
        try {
            DrawingToolbar toolbar = this.toolbar;
            // The result comes back to the activity under request code 22, not to this object.
            toolbar.activity.startActivityForResult(FileUploader.createPickerIntent(6, true), 22);
        } catch (Throwable t) {
            CrashReporter.instance.reportSafely(t, true);
        }
    }

    @Override
    public void accept(Bitmap bitmap) {
        DrawingToolbar toolbar = this.toolbar;
        toolbar.canvas.setCanRefreshDrawing(false);
        toolbar.canvas.setBackground(new BitmapDrawable(bitmap));
    }

    @Override
    public void onEmpty() {
    }
}
