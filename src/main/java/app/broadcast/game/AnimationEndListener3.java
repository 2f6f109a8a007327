/*
 * Runs one of two actions when an animation ends, picked by which constructor built the listener.
 * In mode 0 it forwards the end to a MultiCallbackListener and passes along a LinearLayout. In
 * mode 1 it tears down a RelativeLayout once its animation has finished. The two constructors
 * store their arguments in first and second in opposite order, so each cast in onAnimationEnd only
 * holds together with the mode set beside it.
 */
package app.broadcast.game;

import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public final class AnimationEndListener3 implements Animation.AnimationListener {
    public final Object first;
    public final Object second;
    public final int mode;

    public AnimationEndListener3(MultiCallbackListener listener, LinearLayout jBlockPlayer3) {
        this.mode = 0;
        this.first = listener;
        this.second = jBlockPlayer3;
    }

    public AnimationEndListener3(MultiPurposeHandler handler, RelativeLayout publicMessageLayout) {
        this.mode = 1;
        this.second = handler;
        this.first = publicMessageLayout;
    }

    private void reservedC(Animation animation) {
    }

    private void reservedA(Animation animation) {
    }

    private void reservedB(Animation animation) {
    }

    private void reservedD(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // In mode 0 a null listener makes the end a no-op. Mode 1 falls to the default branch and
        // needs first to be a non-null RelativeLayout.
        switch (this.mode) {
            case 0:
                MultiCallbackListener listener = (MultiCallbackListener) this.first;
                if (listener != null) {
                    listener.onSuccesfull((LinearLayout) this.second);
                    return;
                }
                return;
            default:
                RelativeLayout tempView = (RelativeLayout) this.first;
                // Empties the layout and hides it with GONE so it takes no space, then cancels its
                // animation and drops its tag.
                tempView.removeAllViews();
                tempView.setVisibility(View.GONE);
                tempView.clearAnimation();
                tempView.setTag(null);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
