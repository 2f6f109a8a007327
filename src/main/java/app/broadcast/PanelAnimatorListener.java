/*
 * Slides the host's camera icon by animating its right margin: on each frame the animated value,
 * which must be an Integer, is written into the shared layout params, and these are set on
 * cameraIcon again. A failure only prints a stack trace.
 */
package app.broadcast;

import android.animation.ValueAnimator;
import android.widget.FrameLayout;

public final class PanelAnimatorListener
        implements ValueAnimator.AnimatorUpdateListener {
    public final BroadcastRecorder host;
    public final FrameLayout.LayoutParams params;

    public PanelAnimatorListener(BroadcastRecorder host, FrameLayout.LayoutParams layoutParams) {
        this.host = host;
        this.params = layoutParams;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        try {
            int margin =
                    (Integer) animation.getAnimatedValue();
            this.params.rightMargin = margin;
            this.host.cameraIcon.setLayoutParams(this.params);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
