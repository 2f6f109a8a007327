/*
 * Turns a raw RGBA camera-preview frame into a bitmap for face detection. The view's
 * broadcast_gift_face tag acts as a gate, so only the first frame that arrives while the tag is
 * clear is converted.
 */
package animation.reaction;

import android.graphics.Bitmap;
import android.view.View;

import com.mobile.android.eris.R;

import app.util.CrashReporter;

import java.nio.IntBuffer;

import net.ossrs.yasea.SrsCameraView;

public final class RgbaFrameListener implements SrsCameraView.BufferCallback {
        public final FrameGrabber cache;
        public final View view;
        public final FaceFilterCallback callback;
        public RgbaFrameListener(FrameGrabber cache, View view, FaceFilterCallback callback) {
                this.cache = cache;
                this.view = view;
                this.callback = callback;
        }
        @Override
        public final void onGetRgbaFrame(IntBuffer buffer, int width, int height) {
                Object tag;
                try {
                        if (buffer == null) {
                                return;
                        }
                        // Frames that arrive while the tag is set are dropped. The tag is set
                        // before conversion, so later frames are skipped even if conversion
                        // throws.
                        tag = view.getTag(R.id.broadcast_gift_face);
                        if (tag != null) {
                                return;
                        }
                        view.setTag(R.id.broadcast_gift_face, "bitmap-obtained");
                        Object[] array = new Object[1];
                        // The buffer must hold width × height ARGB pixels. FrameGrabber rotates
                        // and mirrors the bitmap, and then FaceFilterCallback detects faces on the
                        // result and recycles it.
                        Bitmap bitmap =
                                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        bitmap.copyPixelsFromBuffer(buffer);
                        array[0] = FrameGrabber.rotateAndMirror(cache, bitmap);
                        callback.onSuccesfull(array);
                } catch (Exception ex) {
                        CrashReporter.instance.reportSafely(ex, false);
                }
        }
}
