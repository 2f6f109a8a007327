package app.camera;

import android.hardware.Camera;

/** The story picker's tap to focus: the camera focuses by itself; nothing waits on the result. */
public final class AutoFocusCallback implements Camera.AutoFocusCallback {
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
    }
}
