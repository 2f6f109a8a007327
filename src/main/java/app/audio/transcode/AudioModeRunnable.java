package app.audio.transcode;

import app.util.CrashReporter;

import com.mobile.eris.activity.BaseActivity;

/**
 * A runnable of several kinds; kind picks what run does with controller and flag. Kind 3 shows the
 * progress spinner dialog of the activity in controller (flag: the live-stream spinner).
 */
public final class AudioModeRunnable implements Runnable {

    public final int kind;
    public final Object controller;
    public final boolean flag;

    public AudioModeRunnable(int kind, Object controller, boolean flag) {
        this.kind = kind;
        this.controller = controller;
        this.flag = flag;
    }

    @Override
    public void run() {
        try {
            switch (kind) {
                case 3:
                    BaseActivity.showProgressDialog((BaseActivity) controller, flag);
                    break;
            }
        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }
}
