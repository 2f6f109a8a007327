/*
 * Draws a named mask over faces found by a Google Play Services face detector, on a
 * GraphicOverlay. Frames come from the broadcaster's own camera when a SrsCameraView is given, or
 * from a live player when it is null. The constructor picks a preview resolution, finds the
 * overlay, records the video view's window offset, builds the detector and stops any player
 * capture. startMasking either swaps the mask in place or calls start(), which opens a
 * CameraSource or hands the detector to the player; stopMasking and doOnFinish tear this down.
 * Detections reach the overlay's FaceGraphic objects through GraphicFaceTracker or updateFace, and
 * maskingStarted stops a second start.
 */
package com.mobile.eris.broadcast.facefilter;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.broadcast.BroadcastAnimator;
import com.mobile.eris.broadcast.Resolution;
import com.mobile.eris.misc.CommonUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.ScreenUtil;

import net.ossrs.yasea.SrsCameraView;

public class FaceMaskVision {

    private static final int RC_HANDLE_GMS = 9001;

    /**
     * True only when no camera view was given; it picks the capture path in start() and decides
     * whether doOnFinish keeps the detector.
     */
    boolean isLivePlayer;
    GraphicOverlay mGraphicOverlay;
    Resolution choosenSize;
    FaceDetector detector = null;
    CameraSource mCameraSource;
    /**
     * The window y of live_video_view, passed to the overlay as its vertical offset for drawn
     * faces.
     */
    int toolbarHeight = 0;

    SrsCameraView cameraView;
    LiveVideoBroadcastActivity currentActivity;

    /**
     * Set once a pipeline has started; startMasking then only switches masks, and stopMasking or a
     * camera failure clears it.
     */
    boolean maskingStarted = false;

    public FaceMaskVision() {
    }

    public FaceMaskVision(LiveVideoBroadcastActivity currentActivity, SrsCameraView cameraView) {
        try {
            this.cameraView = cameraView;
            this.currentActivity = currentActivity;
            Point screenSize = ScreenUtil.getScreenSize(currentActivity);
            if (cameraView == null) {
                isLivePlayer = true;
            } else {
                // With factor 1 the camera's preview size is kept as is unless its height is below
                // 80.
                choosenSize = getResolution(cameraView.getCamera().getParameters().getPreviewSize().width,cameraView.getCamera().getParameters().getPreviewSize().height,1f);
            }
                // Used on the live player path: the first argument is screen.y*80/screen.x and the
                // second is 80, so a 1080x1920 screen gives (142, 80) by integer division.
                if (choosenSize == null) {
                    int height = screenSize.y * 80 / screenSize.x;
                    choosenSize = new Resolution(height, 80);
                }

            mGraphicOverlay = (GraphicOverlay) currentActivity.findViewById(R.id.broadcast_graphicoverlay_view);
            mGraphicOverlay.setLivePlayer(isLivePlayer);

            int[] viewCoords = new int[2];
            currentActivity.findViewById(R.id.live_video_view).getLocationInWindow(viewCoords);
            toolbarHeight = viewCoords[1];

            initDetector();
            stopCapturing();

        } catch (Exception ex) {
            ExceptionHandler.getInstance().handle(ex);
        }
    }

    // Scales the size; keeps the height at least 80 while preserving the aspect ratio
    private Resolution getResolution(int width,int height,float factor) {
        int w = Math.round(width*factor);
        int h = Math.round(height*factor);
        if(h < 80){
            w = width * 80 / height;
            h = 80;
        }
        return new Resolution(w,h);

    }

    public FaceMaskVision(LiveVideoBroadcastActivity currentActivity) {
        this(currentActivity, null);
    }

    private void initDetector() {
        Context context = currentActivity.getApplicationContext();

        FaceDetector detector = new FaceDetector.Builder(context)
                .setClassificationType(FaceDetector.NO_CLASSIFICATIONS)
                .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                .setMode(FaceDetector.FAST_MODE)
                .setTrackingEnabled(false)
                .setMinFaceSize(0.4f)
                .build();

        // A detector that is not operational is dropped, and startMasking tries to build it again
        // on the next call.
        if (!detector.isOperational())
            this.detector = null;
        else {
            // The MultiProcessor gives each detected face its own tracker, made by
            // GraphicFaceTrackerFactory.
            detector.setProcessor(
                    new MultiProcessor.Builder<>(new GraphicFaceTrackerFactory())
                            .build());

            this.detector = detector;
        }
    }

    public void startMasking(String maskName, BroadcastAnimator.Callback callback) {

        // A null callback is a mask the user picked; it is refused while a joiner's stream is
        // shown, and only the broadcaster sees the snackbar.
        if (callback == null) {
            if (currentActivity.getBroadcastViewHandler() != null && currentActivity.getBroadcastViewHandler().getBroadcastJoinedHandler() != null && currentActivity.getBroadcastViewHandler().getBroadcastJoinedHandler().isJoinerDisplaying()) {
                if (currentActivity.getBroadcastViewHandler().isBroadcaster()) {
                    currentActivity.showSnackBar(R.string.broadcast_mask_close_joinedstream);
                }
                return;
            }
        }


        // While running, only the mask name changes; drawables are cleared so each FaceGraphic can
        // load the new mask.
        if (maskingStarted) {
            if (maskName == null || maskName.equals(mGraphicOverlay.getMaskName()))
                return;

            mGraphicOverlay.setMaskName(maskName);
            mGraphicOverlay.resetDrawable();

            return;
        }

        // Set only once a detector is available; stopMasking clears it.
        if (detector == null)
            initDetector();

        // If the detector is still unavailable nothing starts and maskingStarted stays false.
        if (detector != null) {
            CommonUtil.callGarbageCollector();

            mGraphicOverlay.setMaskName(maskName);
            mGraphicOverlay.setCallBack(callback);
            mGraphicOverlay.resetDrawable();
            maskingStarted = true;
            start();
        }
    }


    public void stopMasking(boolean force) {
        try {
            // A stop that is not forced is ignored while a callback-driven mask is active.
            if (!force && mGraphicOverlay.getCallBack() != null)
                return;

            // Releases the camera source; with false the detector is released only on the camera
            // path.
            doOnFinish(false);

            mGraphicOverlay.resetDrawable();
            mGraphicOverlay.setMaskName(null);
            mGraphicOverlay.setCallBack(null);
            mGraphicOverlay.resetFaces();

            maskingStarted = false;

            //postInvalidate() can be called from a non-UI thread
            mGraphicOverlay.postInvalidate();

        } catch (Exception ex) {
            ExceptionHandler.getInstance().handle(ex);
        }
    }


    private void startCapturing() {
        if (currentActivity.getStandardLivePlayer() != null) {
            // Hands the detector, the chosen size and this object to the player, then sizes the
            // overlay to match.
            currentActivity.getStandardLivePlayer().doBeforeCapture(detector, choosenSize, this);
            mGraphicOverlay.setPreviewInfo(choosenSize.width, choosenSize.height, toolbarHeight);
        }
    }


    private void stopCapturing() {
        if (currentActivity.getStandardLivePlayer() != null) {
            currentActivity.getStandardLivePlayer().doAfterCapture();
        }
    }

    public void startCameraResource() {
        try {
            // On first use the source is built and started on the view's camera; the preview size
            // is read back because the camera may not use the one requested.
            if (mCameraSource == null) {
                mCameraSource =
                        new CameraSource.Builder(currentActivity, detector)
                                .setRequestedPreviewSize(choosenSize.width, choosenSize.height)
                                .setFaceMaskVision(this)
                                .build();
                mCameraSource.startWithCamera(cameraView.getCamera());
                //may received altered Resolution
                choosenSize =  new Resolution(cameraView.getCamera().getParameters().getPreviewSize().width,cameraView.getCamera().getParameters().getPreviewSize().height);
                mGraphicOverlay.setPreviewInfo(choosenSize.width, choosenSize.height, toolbarHeight);

            }
            else if (!mCameraSource.isRunning()){
                // An existing source that stopped is stopped fully and started again on the same
                // camera.
                mCameraSource.stop();
                mCameraSource.startWithCamera(cameraView.getCamera());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Clearing the flag lets the next startMasking call try again.
            maskingStarted = false;
        }
    }


    private void start() {
        if (!isLivePlayer)
            startCameraResource();
        else
            startCapturing();
    }

    public void doOnFinish(boolean force) {

        try {
            stopCapturing();

            if (mCameraSource != null) {
                mCameraSource.release();
                mCameraSource = null;
            }

            // The live player keeps its detector across normal stops so it can be reused; the
            // camera path always releases it, and startMasking rebuilds it.
            if (force || !isLivePlayer) {
                if (detector != null) {
                    detector.release();
                    detector = null;
                }
            }
        } catch (Exception ex) {
            ExceptionHandler.getInstance().handleSoft(ex);
        }
    }

    public void updateFace(Face face) {
        // One FaceGraphic is created on demand, and every graphic in the overlay is given the same
        // face.
        if (mGraphicOverlay.getGraphics().size() == 0) {
            mGraphicOverlay.getGraphics().add(new FaceGraphic(mGraphicOverlay));
        }

        for (GraphicOverlay.Graphic graphic : mGraphicOverlay.getGraphics()) {
            FaceGraphic faceGraphic = (FaceGraphic) graphic;
            faceGraphic.updateFace(face);
        }
    }


    public static String getDbLibModelFilePath() {
        // The model file is given as a URI string that points at the app's assets.
        return Uri.parse("file:///android_asset/shape_predictor_5_face_landmarks.dat").toString();
    }


    private class GraphicFaceTrackerFactory implements MultiProcessor.Factory<Face> {
        @Override
        public Tracker<Face> create(Face face) {
            // Every tracker draws on the shared overlay.
            return new GraphicFaceTracker(mGraphicOverlay);
        }
    }


    private class GraphicFaceTracker extends Tracker<Face> {
        private GraphicOverlay mOverlay;
        private FaceGraphic mFaceGraphic;

        GraphicFaceTracker(GraphicOverlay overlay) {
            mOverlay = overlay;
        }

        @Override
        public void onNewItem(int faceId, Face item) {
            mFaceGraphic = new FaceGraphic(mGraphicOverlay);
            mFaceGraphic.setId(faceId);
        }

        @Override
        public void onUpdate(Detector.Detections<Face> detectionResults, Face face) {

            // A FaceGraphic is created here if onNewItem did not run first; adding it again on
            // each update leaves the set unchanged.
            if (mFaceGraphic == null) {
                mFaceGraphic = new FaceGraphic(mGraphicOverlay);
            }

            mOverlay.add(mFaceGraphic);
            mFaceGraphic.updateFace(face);
        }

        @Override
        public void onMissing(Detector.Detections<Face> detectionResults) {
        }

        @Override
        public void onDone() {
            // Removes this face's graphic once the detector stops tracking it; the overlay redraws
            // only if it held graphics.
            mOverlay.remove(mFaceGraphic);
        }
    }

}
