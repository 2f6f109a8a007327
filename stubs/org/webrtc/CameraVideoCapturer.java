// Stand-in for the modified WebRTC's CameraVideoCapturer (not served; a camera is a device).
package org.webrtc;

import android.content.Context;

/**
 * Declares the capture calls itself instead of extending VideoCapturer as WebRTC's interface does.
 */
public interface CameraVideoCapturer {
    interface CameraEventsHandler {
        void onCameraError(String error);

        void onCameraOpening(String cameraName);

        void onFirstFrameAvailable();

        void onCameraClosed();
    }

    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String error);
    }

    void initialize(SurfaceTextureHelper helper, Context context, CapturerObserver observer);

    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;

    void switchCamera(CameraSwitchHandler handler);

    void dispose();

    boolean isScreencast();
}
