/*
 * Drives the recorder popup of a live broadcast screen. A camera icon switches between two icons,
 * and the current mode is kept as a view tag. A small dialog holding a progress bar is placed just
 * above that icon. animateIconSwitch flips the tag and slides the icon back in from an offset.
 * showRecorderDialog builds and places the dialog, then either shows it or, when the camera tag is
 * set, hands off to startCountdown. activity and cameraIcon must be set before any of these run,
 * and showRecorderDialog must run before startCountdown because it assigns progressBar.
 */
package app.broadcast;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import app.audio.transcode.ActionRunnable;
import app.call.MediaRequester;
import app.ui.CallbackDispatcher;
import app.ui.ShowHandler;
import app.util.AppGlobals.UiUtils;

import java.util.Timer;

public final class BroadcastRecorder {
    public Timer timer;
    /**
     * Created on the first startCountdown call and reused by later calls.
     */
    public MediaRequester countDownTimer;

    public AlertDialog dialog;
    public long elapsedMillis;
    public LiveVideoBroadcastActivity activity;
    public Long duration;

    public ImageView cameraIcon;
    public ProgressBar progressBar;

    /**
     * The tag is non-null only after animateIconSwitch has stored "camera" under
     * R.id.media_camera_icon, so this reports which of the two modes is active.
     */
    public boolean hasCameraTag() {
        return cameraIcon.getTag(R.id.media_camera_icon) != null;
    }

    public static void animateIconSwitch(BroadcastRecorder recorder) {
        ImageView cameraIcon = recorder.cameraIcon;

        Object obj = cameraIcon.getTag(R.id.media_camera_icon);
        Context context = recorder.activity;

        // The tag acts as a two-state toggle: no tag moves to the video icon and sets the tag, and
        // an existing tag is cleared and the microphone icon is restored.
        if (obj == null) {
            cameraIcon.setTag(R.id.media_camera_icon, "camera");
            cameraIcon.setImageDrawable(context.getDrawable(R.drawable.icon_record_video));
        } else {
            cameraIcon.setTag(R.id.media_camera_icon, null);
            cameraIcon.setImageDrawable(context.getDrawable(R.drawable.icon_microphone_enabled));
        }

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) cameraIcon.getLayoutParams();
        // The current margin is saved before it is overwritten, because it is the end point of the
        // animation below.
        int prevMargin = lp.rightMargin;
        // Pushes the icon 70dp past the right edge; with a density of 3, dpToPx gives 210, so the
        // margin becomes -210.
        lp.rightMargin = UiUtils.dpToPx(cameraIcon.getContext(), 70) * -1;
        cameraIcon.setLayoutParams(lp);


        // Animates the margin from the pushed-out value back to the saved one over 200 ms. The
        // listener gets the same layout params object, so each update changes the margin the icon
        // is already using.
        ValueAnimator anim = ValueAnimator.ofInt(new int[]{lp.rightMargin, prevMargin});
        anim.setDuration(200);
        anim.addUpdateListener(new PanelAnimatorListener(recorder, lp));
        anim.start();
    }

    public static void showRecorderDialog(BroadcastRecorder recorder) {
        LiveVideoBroadcastActivity activity = recorder.activity;
        View recordView = activity.getViewFromLayout(R.layout.broadcast_audio_recorder, null);

        recorder.progressBar = recordView.findViewById(R.id.broadcast_recorder_progress);

        // mutate() gives this progress bar its own drawable state, so the color filter does not
        // tint other views that share the same drawable resource.
        Drawable progressDrawable = recorder.progressBar.getProgressDrawable().mutate();
        progressDrawable.setColorFilter(0xFFFF0000, PorterDuff.Mode.SRC_IN);
        recorder.progressBar.setProgressDrawable(progressDrawable);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.TransparentPopupDialog3);
        builder.setView(recordView);

        // When the activity is finishing, no dialog is created or shown, and recorder.dialog keeps
        // its previous value.
        if (!activity.isFinishing()) {
            recorder.dialog = builder.create();
            recorder.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            recorder.dialog.getWindow().setBackgroundDrawable(activity.getDrawable(R.drawable.rounded_background_black));
            // Measuring with 0, which is MeasureSpec.UNSPECIFIED, lets the view report its natural
            // size before the dialog is placed.
            recordView.measure(0, 0);
            recorder.dialog.setOnDismissListener(new NoOpDismissListener(0));

            // positionDialog reads the dialog's window attributes, so it can only run after
            // create().
            recorder.positionDialog();
            recorder.dialog.setOnShowListener(new ShowHandler(recorder, 2));
            // In camera mode the dialog is not shown here; the window attributes and a follow-up
            // callback go to startCountdown instead.
            if (recorder.hasCameraTag()) {
                recorder.startCountdown(recorder.dialog.getWindow().getAttributes(), new CallbackDispatcher(recorder, 12));
            } else {
                recorder.dialog.show();
            }
        }
    }

    /**
     * Requires progressBar to be set, so showRecorderDialog must have run first. The same value,
     * built from the bar's maximum, is passed to MediaRequester twice. Integer division drops the
     * remainder first: a maximum of 305 gives 305 / 10 = 30, and 30 * 1000 = 30000.
     */
    public void startCountdown(WindowManager.LayoutParams controlState, CallbackDispatcher nextStep) {
        if (this.countDownTimer == null) {
            this.countDownTimer = new MediaRequester(this.activity, this.progressBar.getMax() / 10 * 1000, this.progressBar.getMax() / 10 * 1000);
        }
        this.activity.setAllSlotsVisible(true);

        // The remaining step runs on a new thread, so this method returns before that step
        // finishes.
        new Thread(new ActionRunnable(this, 13, controlState, nextStep)).start();
    }

    /**
     * Places the dialog horizontally centered, with its top edge 100dp plus its own 28dp height
     * above the camera icon's top on screen.
     */
    public void positionDialog() {
        LiveVideoBroadcastActivity activity = this.activity;
        Point size = UiUtils.getScreenSize(activity);

        int offsetY = UiUtils.dpToPx(activity, 100);
        int height = UiUtils.dpToPx(activity, 28);

        WindowManager.LayoutParams params = this.dialog.getWindow().getAttributes();
        params.gravity = Gravity.LEFT | Gravity.TOP;

        int[] iconPos = new int[2];
        this.cameraIcon.getLocationOnScreen(iconPos);
        // Subtracting the dialog height and the extra offset from the icon's screen y puts the
        // dialog above the icon. With a density of 3, an icon at y = 1500 gives 1500 - 84 - 300 =
        // 1116.
        params.y = (iconPos[1] - height - offsetY);
        params.height = height;
        // Both branches give the same width of 70% of the screen width. A 1080-pixel-wide screen
        // gives a width of 756.
        if (this.hasCameraTag()) {
            params.width = (int) Math.round(0.7 * size.x);
        } else {
            params.width = (int) Math.round(0.7 * size.x);
        }
        // Centers the dialog using integer division: (1080 - 756) / 2 = 162.
        params.x = Math.round((size.x - params.width) / 2);

        this.dialog.getWindow().setAttributes(params);
    }
}
