/*
 * Receives face detections from a Play Services vision detector and passes each detected face to
 * one shared FaceGraphic on the overlay, creating it on the first face. It logs the milliseconds
 * between frames that contain faces, and release() clears the overlay's drawable and faces.
 */
package com.mobile.eris.broadcast.facefilter;

import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.face.Face;

public class CustomFocusingProcessor implements Detector.Processor<Face> {
    FaceGraphic mFaceGraphic;
    GraphicOverlay mGraphicOverlay;
    /**
     * Time of the last frame with at least one face, used for the logged interval.
     */
    Long time = System.currentTimeMillis();
    public CustomFocusingProcessor() {
    }
    /**
     * Both methods below dereference mGraphicOverlay, so this constructor must be used before
     * detections arrive or release is called.
     */
    public CustomFocusingProcessor(GraphicOverlay ggraphicOverlay) {
        mGraphicOverlay = ggraphicOverlay;
    }

    @Override
    public void release() {
        mGraphicOverlay.resetDrawable();
        mGraphicOverlay.resetFaces();
    }

    public void receiveDetections(Detector.Detections<Face> detections) {

        SparseArray<Face> items = detections.getDetectedItems();
        int faceCount = items.size();
        if (faceCount > 0) {
            Log.e("CustomFocusingProcessor", "time:" + (System.currentTimeMillis() - time));
            time = System.currentTimeMillis();
            items = detections.getDetectedItems();
            for (int i = 0; i < faceCount; i++) {
                Face face = items.valueAt(i);
                // A single graphic serves every face, so with several faces each pass overwrites
                // the previous one and the last face in the array is what gets drawn.
                if (mFaceGraphic == null)
                    mFaceGraphic = new FaceGraphic(mGraphicOverlay);

                mGraphicOverlay.add(mFaceGraphic);
                mFaceGraphic.updateFace(face);

            }
        }

    }

}
