/*
 * Echo listener for the publisher: each callback stores the result on the joiner manager. A
 * headset prompt follows only when a headset is required, the recorder reports not running, the
 * manager is not already suspended and no wired headset is on.
 */
package app.broadcast;

import android.media.AudioRecord;

import com.mobile.android.eris.R;

import net.ossrs.yasea.SrsPublisher;

import app.util.AppUtils;
import app.util.CrashReporter;

public final class EchoStateListener implements SrsPublisher.EchoListener {
    public final boolean headsetRequired;

    public final BroadcastJoinerManager owner;

    public EchoStateListener(BroadcastJoinerManager owner, boolean headsetRequired) {
        super();
        this.owner = owner;
        this.headsetRequired = headsetRequired;
    }

    @Override
    public final void onChanged(AudioRecord recorder, boolean running, int result) {
        final BroadcastJoinerManager joiner = this.owner;
        try {
            // Store result locally
            joiner.lastResult = result;

            // Verify current running state
            if (!this.headsetRequired || running || joiner.isSuspended || (joiner.audioManager.isWiredHeadsetOn()))
                return;

            // Request user connects a headset if necessary
            joiner.isSuspended = true;
            // isSuspended is set first, so later callbacks return early and the prompt shows once
            // per suspension. In RTMP mode a toast also says echo cancellation is unsupported.
            joiner.activity.showMsg(AppUtils.getString(R.string.broadcast_use_headset));
            if (joiner.activity.isRtmpMode)
                joiner.activity.showToast("Echo cancellation is not supported on your device");
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

}
