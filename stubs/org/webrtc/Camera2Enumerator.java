// Stand-in for the modified WebRTC's Camera2Enumerator (not served; cameras are devices): two stand-in cameras,
// "0" facing back and "1" facing front. A capturer from them reports capture started and stopped to its observer
// and delivers no frames.
package org.webrtc;

import android.content.Context;

/**
 * Each capturer keeps only a capturing flag and its device name, so repeated start or stop calls
 * do nothing and the others just flip state and fire callbacks.
 */
public class Camera2Enumerator {
    private static final String BACK = "0";
    private static final String FRONT = "1";

    public Camera2Enumerator(Context context) {
    }

    public String[] getDeviceNames() {
        return new String[]{BACK, FRONT};
    }

    public boolean isFrontFacing(String deviceName) {
        return FRONT.equals(deviceName);
    }

    public boolean isBackFacing(String deviceName) {
        return BACK.equals(deviceName);
    }

    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler events) {
        return new Capturer(deviceName, events);
    }

    private static final class Capturer implements CameraVideoCapturer {
        private String deviceName;
        private final CameraEventsHandler events;
        private CapturerObserver observer;
        private boolean capturing;

        Capturer(String deviceName, CameraEventsHandler events) {
            this.deviceName = deviceName;
            this.events = events;
        }

        @Override
        public void initialize(SurfaceTextureHelper helper, Context context, CapturerObserver observer) {
            this.observer = observer;
        }

        @Override
        public synchronized void startCapture(int width, int height, int framerate) {
            if (capturing) {
                return;
            }
            capturing = true;
            if (events != null) {
                events.onCameraOpening(deviceName);
            }
            if (observer != null) {
                // Reported at once on the caller's thread, unlike WebRTC, which opens the camera
                // asynchronously and reports on its camera thread.
                observer.onCapturerStarted(true);
            }
        }

        @Override
        public synchronized void stopCapture() {
            if (!capturing) {
                return;
            }
            capturing = false;
            if (observer != null) {
                observer.onCapturerStopped();
            }
            if (events != null) {
                events.onCameraClosed();
            }
        }

        @Override
        public synchronized void switchCamera(CameraSwitchHandler handler) {
            deviceName = FRONT.equals(deviceName) ? BACK : FRONT;
            if (handler != null) {
                handler.onCameraSwitchDone(FRONT.equals(deviceName));
            }
        }

        @Override
        public void dispose() {
            stopCapture();
        }

        @Override
        public boolean isScreencast() {
            return false;
        }
    }
}
