/*
 * Passes the recorder's length-limit notice on to the controller, which stops the recording and
 * hands the video on.
 */
package camera;

import android.media.MediaRecorder;

/**
 * Ends a story video when it reaches its greatest length.
 */
public final class RecorderCallback implements MediaRecorder.OnInfoListener {
    public final RecorderController controller;

    public RecorderCallback(RecorderController controller) {
        this.controller = controller;
    }

    @Override
    public void onInfo(MediaRecorder recorder, int what, int extra) {
        // Other info codes are ignored.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            controller.stopRecording();
        }
    }
}
