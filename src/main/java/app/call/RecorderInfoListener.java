/*
 * Forwards MediaRecorder info events to a max-duration handler chosen by kind: 0 and 1 call two
 * different ActivityFinisher methods, and any other value goes to RecorderController. Info codes
 * other than 800 are ignored. The callback must be the class that matches kind, or the cast throws
 * ClassCastException.
 */
package app.call;

import android.media.MediaRecorder;
import android.view.SurfaceHolder;

import app.recorder.RecorderController;

public final class RecorderInfoListener implements MediaRecorder.OnInfoListener {
    /**
     * Fixed at construction. It decides both which class the callback is cast to and which method
     * is called.
     */
    public final int kind;
    public final SurfaceHolder.Callback callback;

    public RecorderInfoListener(SurfaceHolder.Callback callback, int i) {
        this.kind = i;
        this.callback = callback;
    }

    @Override
    public final void onInfo(MediaRecorder mediaRecorder, int i, int i2) {
        // 800 is MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
        switch (this.kind) {
            case 0:
                if (i == 800) {
                    ((ActivityFinisher) this.callback).stopAtMaxDuration();
                    return;
                }
                return;
            case 1:
                if (i == 800) {
                    ((ActivityFinisher) this.callback).finishAtMaxDuration();
                    return;
                }
                return;
            // Any kind other than 0 or 1 lands here.
            default:
                if (i == 800) {
                    ((RecorderController) this.callback).stopAtMaxDuration();
                    return;
                }
                return;
        }
    }
}
