/*
 * Reacts only when an animation ends, and the constructor used picks the behaviour. Mode 0
 * restarts the same animation on its text view. Mode 1 restarts it only while a countdown, stored
 * in the view's tag under the zoom-out animation resource id, is still positive. Mode 2 passes a
 * relative layout to BroadcastChatController.clearLayout. The view and target fields hold what
 * each mode casts back at end time, so their runtime types must match that mode's constructor.
 */
package app.broadcast;

import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.payout.NoOpCallback;
import app.util.CrashReporter;

import com.mobile.android.eris.R;

public final class AnimationRepeatListener implements Animation.AnimationListener {
    public final View view;
    public final Object target;
    /**
     * Picks the onAnimationEnd branch: 0 loops, 1 loops a counted number of times, 2 clears the
     * layout. Set once by the constructor.
     */
    public final int mode;

    public AnimationRepeatListener(TextView textView, Animation animation) {
        this.mode = 0;
        this.view = textView;
        this.target = animation;
    }

    public AnimationRepeatListener(TextView textView, Animation animation, NoOpCallback callback) {
        this.mode = 1;
        this.view = textView;
        this.target = animation;
    }

    public AnimationRepeatListener(BroadcastChatController controller, RelativeLayout layout) {
        this.mode = 2;
        this.target = controller;
        this.view = layout;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation ann) {
        // Unknown modes do nothing. Start and repeat events are ignored in every mode.
        switch (this.mode) {
            case 0:
                try {
                    ((TextView) this.view).startAnimation((Animation) this.target);
                } catch (Exception e) {
                    // A failed restart is reported instead of thrown, so the animation callback
                    // itself does not fail.
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            default:
                break;
            case 1:
                TextView view = (TextView) this.view;
                try {
                    // With no tag, mode 1 does not restart. Example: a tag of 3 restarts three
                    // more times (3→2, 2→1, 1→0), and the end with 0 stops the loop.
                    if (view.getTag(R.anim.live_stream_battle_zoom_out) != null) {
                        int step = (Integer) view.getTag(R.anim.live_stream_battle_zoom_out);
                        if (step > 0) {
                            --step;
                            // The smaller count is stored before restarting so the next end event
                            // reads it.
                            view.setTag(R.anim.live_stream_battle_zoom_out, Integer.valueOf(step));
                            view.startAnimation((Animation) this.target);
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }

                break;
            case 2:
                RelativeLayout group = (RelativeLayout) this.view;
                // Mode 2 ignores the ended animation and only passes the stored layout on.
                BroadcastChatController.clearLayout(group);
                break;
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    private void onRepeatRestart(Animation animation) {
    }

    private void onRepeatCountdown(Animation animation) {
    }

    private void onRepeatClear(Animation animation) {
    }

    private void onStartRestart(Animation animation) {
    }

    private void onStartCountdown(Animation animation) {
    }

    private void onStartClear(Animation animation) {
    }
}
