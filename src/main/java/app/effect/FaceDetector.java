/*
 * Reads GPUPixel's flat result nine floats at a time into StickerFace objects and can mirror their
 * x coordinates across the frame width. The finished list is both returned and passed to the
 * optional listener. The detector is one lazily made instance shared through getInstance.
 */
package app.effect;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;

import com.google.android.gms.tasks.OnSuccessListener;
import com.pixpark.gpupixel.FaceNative;

import java.util.ArrayList;

import app.sticker.StickerFace;
import app.util.CrashReporter;

/**
 * Finds the faces in a frame with GPUPixel's detector (nine values a face: the box, the mouth
 * corners and whether the mouth is open), in the frame's pixels.
 */
public final class FaceDetector {
    private static FaceDetector instance;

    public static synchronized FaceDetector getInstance() {
        if (instance == null) {
            instance = new FaceDetector();
        }
        return instance;
    }

    /** The faces of the frame; mirrored flips them left to right. */
    public final ArrayList<StickerFace> detectFaces(Bitmap bitmap, boolean mirrored, FaceNative.DetectionSource source,
            OnSuccessListener listener) {
        ArrayList<StickerFace> faces = new ArrayList<>();
        try {
            float[] values = FaceNative.detect(bitmap, source);
            // The bound skips a trailing partial group: 20 values give two faces from indices 0 to
            // 17, and the last two values are ignored.
            for (int i = 0; i + 8 < values.length; i += 9) {
                StickerFace face = new StickerFace();
                face.bounds = new Rect(Math.round(values[i]), Math.round(values[i + 1]), Math.round(values[i + 2]), Math.round(values[i + 3]));
                face.mouthLeft = new PointF(values[i + 4], values[i + 5]);
                face.mouthRight = new PointF(values[i + 6], values[i + 7]);
                face.active = values[i + 8] > 0;
                if (mirrored) {
                    int width = bitmap.getWidth();
                    // Swapping the edges keeps left below right: with width 100, a box from 10 to
                    // 30 becomes 70 to 90.
                    face.bounds.set(width - face.bounds.right, face.bounds.top, width - face.bounds.left, face.bounds.bottom);
                    face.mouthLeft.x = width - face.mouthLeft.x;
                    face.mouthRight.x = width - face.mouthRight.x;
                }
                faces.add(face);
            }
        } catch (Exception e) {
            // After a failure, the faces built so far (possibly none) are still delivered below.
            CrashReporter.instance.reportSafely(e, false);
        }
        if (listener != null) {
            listener.onSuccess(faces);
        }
        return faces;
    }

    public final void detect(Bitmap bitmap, boolean mirrored, FaceNative.DetectionSource source, OnSuccessListener listener) {
        detectFaces(bitmap, mirrored, source, listener);
    }
}
