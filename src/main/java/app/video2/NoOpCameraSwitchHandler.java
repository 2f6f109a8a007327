/*
 * Camera switch handler whose success and error callbacks both do nothing, so outcomes are
 * ignored.
 */
package app.video2;

import org.webrtc.CameraVideoCapturer;

public final class NoOpCameraSwitchHandler implements CameraVideoCapturer.CameraSwitchHandler {
  @Override
  public final void onCameraSwitchDone(boolean isFront) {
  }

  @Override
  public final void onCameraSwitchError(String errorDescription) {
  }
}
