/*
 * Plays a 500 ms burst: a ValueAnimator runs progress from 0 to 1 with deceleration, and each
 * frame passes that progress to the circle and dots views and scales the image. The fields are
 * public and set from outside; any view left null is skipped. onClick flips checked before playing
 * the burst.
 */
package app.sparkbutton;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mobile.eris.custom.sparkbutton.helpers.CircleView;
import com.mobile.eris.custom.sparkbutton.helpers.DotsView;

/**
 * A spark button: an image with a circle and dots that burst out around it (layout
 * spark_button_layout). playScale plays the burst once, the image popping back to full size; a
 * button shown only for the burst (no images of its own) then leaves its parent.
 */
public class ScaleButton extends FrameLayout implements View.OnClickListener {

    /**
     * Tension 4 makes the image swell past full size before settling back at the end.
     */
    public static final Interpolator INTERPOLATOR = new OvershootInterpolator(4f);

    /**
     * A value of -1 means no image; if both stay -1, the button removes itself after one burst.
     */
    public int activeImageRes = -1;
    public int inactiveImageRes = -1;
    public float scaleFactor = 1f;
    public boolean checked;
    public int imageSize;
    public int primaryColor;
    public int secondaryColor;
    public int circleSize;
    public int dotsSize;
    public CircleView circleView;
    public DotsView dotsView;
    public ImageView imageView;
    public ImageView iconView;
    public Object eventListener;

    public ScaleButton(Context context) {
        super(context);
    }

    public void setEventListener(Object listener) {
        this.eventListener = listener;
    }

    @Override
    public void onClick(View view) {
        checked = !checked;
        playScale();
    }

    public void playScale() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(500L);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(update -> {
            float progress = (Float) update.getAnimatedValue();
            if (circleView != null) {
                circleView.setProgress(progress);
            }
            if (dotsView != null) {
                dotsView.setProgress(progress);
            }
            if (imageView != null) {
                // Traced: progress 0 gives 0.5 × scaleFactor, and progress 1 gives exactly
                // scaleFactor; the overshoot comes in between.
                float scale = scaleFactor * (0.5f + 0.5f * INTERPOLATOR.getInterpolation(progress));
                imageView.setScaleX(scale);
                imageView.setScaleY(scale);
            }
            // The last update gives progress 1, so removal happens once, and only while the parent
            // is a ViewGroup.
            if (progress >= 1f && activeImageRes == -1 && inactiveImageRes == -1 && getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
        });
        animator.start();
    }
}
