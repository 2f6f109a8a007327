/*
 * Handles the ICE CONNECTED transition on the UI thread. It sets screen brightness, marks the
 * call's CallSignaler as active and, when its MediaCallController still has an activity, posts a
 * CallStateTask carrying true.
 */
package app.call;

import app.util.AppUtils;
import app.util.CrashReporter;

public final class ConnectedRunnable implements Runnable {

  public final PeerObserver owner;

  public ConnectedRunnable(PeerObserver owner) {
    this.owner = owner;
  }

  public final void run() {
    try {
      AppUtils.setScreenBrightness(255);
      CallSignaler signalingCallback = (CallSignaler) owner.call.callback;
      signalingCallback.active = true;
      MediaCallController mediaCallController = signalingCallback.context;
      if (mediaCallController.activity != null) {
        mediaCallController.activity.runOnUiThread(new CallStateTask(mediaCallController, true, 1));
      }
    } catch (Exception e) {
      CrashReporter.instance.reportSafely(e, true);
    }
  }
}
