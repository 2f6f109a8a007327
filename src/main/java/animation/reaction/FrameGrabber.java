/*
 * Takes frames from a broadcast view as bitmaps and passes them to a FaceFilterCallback.
 * captureView picks a path by view type. A player or custom renderer backed by a SurfaceView is
 * copied asynchronously with PixelCopy on the main looper. One backed by a TextureView is read at
 * once and scaled to TARGET_SIZE wide. An SrsCameraView gets a frame listener installed. The
 * public fields are state shared with SnapshotTask's polling loop, which reads the timing fields
 * and stopped and, when it ends, detaches the camera callback and removes the flying views through
 * controller.
 */
package animation.reaction;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import app.broadcast.ViewState;
import app.call.ActionDispatcher;
import helpers.ValueUtils;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.mobile.android.eris.R;
import com.mobile.eris.custom.CustomSurfaceViewRenderer;

import net.ossrs.yasea.SrsCameraView;
import net.ossrs.yasea.SrsEncoder;

public final class FrameGrabber {
    /**
     * Width, in pixels, that each scaled frame gets. The height comes from ValueUtils.scaleRound.
     */
    public static final int TARGET_SIZE = SrsEncoder.FACE_DETECT_WIDTH;

    /**
     * Stored when a camera view is captured, so the polling loop can detach its buffer callback at
     * the end.
     */
    public SrsCameraView cameraView;
    /**
     * Set when the polling loop finishes, and checked by the loop as a stop request.
     */
    public boolean stopped;
    /**
     * Replaced by a new matrix on every rotateAndMirror call.
     */
    public Matrix rotationMatrix;

    /**
     * Polling continues while currentTimeMillis minus startTime is below timeoutMillis.
     */
    public long startTime;
    public int timeoutMillis;
    /**
     * Its interrupt flag, not the current thread's, decides whether the loop exits early and
     * whether cleanup runs.
     */
    public Thread workerThread;

    /**
     * Its data is cast to FaceFlyAnimator to remove the flying views.
     */
    public ActionDispatcher controller;

    public static void captureView(ViewState trackCallback, FrameGrabber frameGrabber, View view) {

        // A null view captures nothing and instead removes the flying views.
        if (view == null) {
            FaceFlyAnimator faceFlyAnimator = (FaceFlyAnimator) frameGrabber.controller.data;
            faceFlyAnimator.removeFlyingViews(false);
        } else {

            FaceFilterCallback roundState = new FaceFilterCallback(trackCallback, frameGrabber, view);
            int width;
            int height;

            // A view of any other type, or a player whose video surface is neither a SurfaceView
            // nor a TextureView, leads to no callback at all.
            if (view instanceof StyledPlayerView || view instanceof CustomSurfaceViewRenderer) {

                View surfaceView;
                if (view instanceof CustomSurfaceViewRenderer) {
                    surfaceView = (CustomSurfaceViewRenderer) view;
                } else {
                    surfaceView = ((StyledPlayerView) view).getVideoSurfaceView();
                }

                // The bitmap is sized from the outer view, not from the inner surface view.
                width = view.getWidth();
                height = view.getHeight();

                if (surfaceView instanceof SurfaceView) {

                    SurfaceView surfaceViewCast = (SurfaceView) surfaceView;

                    // PixelCopy needs a valid surface; otherwise failure is reported at once.
                    if (surfaceViewCast.getHolder().getSurface().isValid()) {
                        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        Handler handler = new Handler(Looper.getMainLooper());
                        // The copy result arrives later on the main thread, so captureView returns
                        // before the bitmap is filled.
                        PixelCopy.request(surfaceViewCast, bitmap, new PixelCopyListener(frameGrabber, bitmap, roundState), handler);
                    } else {
                        roundState.onFailed();
                    }

                } else if (surfaceView instanceof TextureView) {

                    TextureView textureView = (TextureView) surfaceView;
                    Bitmap bitmap = textureView.getBitmap(width, height);

                    if (bitmap == null) {
                        roundState.onFailed();
                    } else {
                        // The full-size bitmap is recycled once the scaled copy exists, and only
                        // the copy is passed on, as a one-element array.
                        Bitmap resized = Bitmap.createScaledBitmap(bitmap, TARGET_SIZE, ValueUtils.scaleRound(bitmap.getHeight(), bitmap.getWidth(), TARGET_SIZE), true);
                        bitmap.recycle();
                        roundState.onSuccesfull(new Object[]{resized});
                    }
                }

            } else if (view instanceof SrsCameraView) {

                SrsCameraView cameraView = (SrsCameraView) view;
                frameGrabber.cameraView = cameraView;

                view.setTag(R.id.broadcast_gift_face, null);

                // A listener is installed only if none is set, so on later calls the existing
                // listener, with its own callback, keeps receiving frames.
                if (cameraView.getBufferCallback() == null) {
                    cameraView.setBufferCallback(new RgbaFrameListener(frameGrabber, view, roundState));
                }

            }
        }
    }

    /**
     * Scales the frame to TARGET_SIZE wide, rotates it 180 degrees and mirrors it horizontally.
     * Together these flip it vertically: a point (x, y) goes to (-x, -y), then to (x + 2w, -y),
     * and createBitmap moves the result back to the origin. Both the input and the scaled bitmap
     * are recycled, so callers must not use the input afterwards.
     */
    public static Bitmap rotateAndMirror(FrameGrabber frameGrabber, Bitmap bitmap) {

        Bitmap resized = Bitmap.createScaledBitmap(bitmap, TARGET_SIZE, ValueUtils.scaleRound(bitmap.getWidth(), bitmap.getHeight(), TARGET_SIZE), true);
        bitmap.recycle();

        Matrix matrix = new Matrix();
        frameGrabber.rotationMatrix = matrix;
        matrix.postRotate(180F);

        matrix.postScale(-1F, 1F, resized.getWidth(), resized.getHeight());
        bitmap = Bitmap.createBitmap(resized, 0, 0, resized.getWidth(), resized.getHeight(), matrix, true);
        resized.recycle();

        return bitmap;
    }
}
