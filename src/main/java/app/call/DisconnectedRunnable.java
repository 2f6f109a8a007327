/*
 * Handles the ICE DISCONNECTED transition on the UI thread. It sets screen brightness, clears the
 * CallSignaler's active flag, posts a CallStateTask carrying false when the controller has an
 * activity, then shows a snackbar.
 */
package app.call;

import app.util.AppUtils;
import app.util.CrashReporter;

public final class DisconnectedRunnable implements Runnable {

  public final PeerObserver owner;

  public DisconnectedRunnable(PeerObserver owner) {
    this.owner = owner;
  }

  public final void run() {
    PeerCall peerCall = this.owner.call;
    try {
      AppUtils.setScreenBrightness(256);
      CallSignaler signalingCallback = (CallSignaler) peerCall.callback;
      signalingCallback.active = false;
      MediaCallController mediaCallController = signalingCallback.context;
      if (mediaCallController.activity != null) {
        mediaCallController.activity.runOnUiThread(new CallStateTask(mediaCallController, false, 1));
      }
      // If any earlier step throws, the catch below swallows the error and this snackbar is
      // skipped.
      peerCall.activity.showSnackBar("ICE connection disconnected");
    } catch (Exception e) {
      CrashReporter.instance.reportSafely(e, true);
    }
  }
}
