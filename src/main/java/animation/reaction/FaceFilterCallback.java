/*
 * Receives one captured frame of a broadcast view and turns it into face positions for the
 * flying-reaction animation. On success, face detection runs on the bitmap, and the faces and
 * bitmap size go to a DeferredRunnable on the activity's UI thread. On failure, a runnable with no
 * faces is posted instead, so placement falls back to positions based on the view's centre.
 */
package animation.reaction;

import app.broadcast.ViewState;

import android.graphics.Bitmap;
import android.view.View;

import com.mobile.android.eris.R;
import com.pixpark.gpupixel.FaceNative;

import app.base2.AsyncCallback;
import app.call.ActionDispatcher;
import app.effect.FaceDetector;
import app.sticker.StickerFace;
import app.util.CrashReporter;

import java.util.ArrayList;

public final class FaceFilterCallback implements AsyncCallback {

    public final FrameGrabber cache;
    public final View view;
    public final ViewState source;

    public FaceFilterCallback(ViewState source, FrameGrabber cache, View view) {
        this.cache = cache;
        this.view = view;
        this.source = source;
    }

    @Override
    public final void onSuccesfull(Object... data) {
        ArrayList<StickerFace> result;
        try {
            // The toolbar tag records that a bitmap has arrived for this view. onFailed checks it,
            // so a failed capture posts no fallback once a real frame was seen.
            if (view.getTag(R.id.broadcast_face_toolbar) == null) {
                view.setTag(R.id.broadcast_face_toolbar, "bitmap-obtained");
            }
            Bitmap bitmap = (Bitmap) data[0];
            result = FaceDetector.getInstance().detectFaces(bitmap,
                    true, FaceNative.DetectionSource.OBJECT_FLY, null);
            ActionDispatcher dispatcher = cache.controller;
            ViewState vs = source;
            // The size is read before the bitmap is recycled below. The UI-thread side uses it to
            // scale face bounds from frame pixels to view pixels.
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            ((FaceFlyAnimator) dispatcher.data).activity.runOnUiThread(
                    new DeferredRunnable(dispatcher, vs, result, width, height));
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            view.setTag(R.id.broadcast_face_filter_title, null);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, false);
        }
    }

    @Override
    public final void onFailed(Object... args) {
        boolean failed = false;
        int length;
        try {
            // A null varargs array throws here and is reported, which ends the call without
            // clearing the tag.
            length = args.length;
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, false);
            return;
        }
        try {
            if (length > 0) {
                // args[0] must be a Boolean. PixelCopyListener passes true only for a
                // source-has-no-data error.
                failed = (boolean) args[0];
            }
            if (failed) {
                if (view.getTag(R.id.broadcast_face_toolbar) == null) {
                    ActionDispatcher dispatcher = cache.controller;
                    ViewState vs = source;
                    // With no faces, the view's own size stands in for the frame size, and
                    // placement uses defaultSize.
                    int width = view.getWidth();
                    int height = view.getHeight();
                    ((FaceFlyAnimator) dispatcher.data).activity.runOnUiThread(
                            new DeferredRunnable(dispatcher, vs, null, width, height));
                }
            }
            view.setTag(R.id.broadcast_face_filter_title, null);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, false);
        }
    }
}
