/*
 * A Runnable that applies one call state change to a MediaCallController, chosen by mode. Mode 0
 * stores flag as the activity's videoCallActive and shows either the remote video renderer or the
 * audio profile. Any other mode waits first. On a true flag it then stops the ringtone, sets up
 * the call screen and switches video mode; on a false flag it asks the user to retry. Exceptions
 * are reported and never propagated.
 */
package app.call;

import android.view.View;

import app.util.AppUtils;
import app.util.CrashReporter;

/**
 * Runs tasks on the media call engine
 */
public final class CallStateTask implements Runnable {

    public final MediaCallController call;
    public final boolean flag;
    public final int mode;

    public CallStateTask(MediaCallController call, boolean flag, int mode) {
        this.mode = mode;
        this.call = call;
        this.flag = flag;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                try {
                    // This is an assignment, not a comparison: flag is stored into videoCallActive
                    // and its value picks the branch.
                    if (call.activity.videoCallActive = flag) {
                        call.activity.hideAudioProfile();
                        call.remoteRenderer.setVisibility(View.VISIBLE);
                        call.layoutRenderer(call.remoteRenderer, true);
                    } else {
                        call.activity.showAudioProfile();
                        call.remoteRenderer.setVisibility(View.GONE);
                    }
                } catch (Exception er) {
                    CrashReporter.instance.reportSafely(er, true);
                }
                break;
            default:
                try {
                    AppUtils.pause(252);
                    if (flag) {
                        if (call.callSession.ringtonePlayer != null) call.callSession.ringtonePlayer.stop();
                        // The first argument is true when the remote side made the offer, that is,
                        // when localOfferFirst is false.
                        call.activity.setupCallUi(!call.callSession.localOfferFirst, true, call.callParams);
                        call.setVideoMode(flag);
                    } else call.activity.showToast("Please retry connecting");
                } catch (Exception er) {
                    CrashReporter.instance.reportSafely(er, true);
                }
        }
    }
}
