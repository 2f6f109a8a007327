/*
 * Handles a loaded Lottie composition in one of four ways. If a callback is set, a new drawable
 * goes to it. Otherwise a LottieAnimationView target plays the animation directly. A plain
 * ImageView gets a new drawable, and with no view at all a new LottieAnimationView is made on
 * host. In every branch a repeatCount of -1 is turned into 50 repeats, and other values are used
 * as given.
 */
package app.chat.image;

import app.util.CrashReporter;

import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieListener;
import com.mobile.eris.activity.BaseActivity;

public final class LottieResultListener implements LottieListener {

    public final int repeatCount;
    public final ImageView imageView;
    public final BaseActivity host;
    /**
     * When set, it takes priority and imageView is ignored.
     */
    public final ResultCallback target ;

    public LottieResultListener(
            ResultCallback target, int repeatCount, ImageView imageView, BaseActivity host) {
        this.target = target;
        this.repeatCount = repeatCount;
        this.imageView = imageView;
        this.host = host;
    }

    @Override
    public void onResult(Object result) {
        LottieComposition composition = (LottieComposition) result;
        int count = repeatCount;
        ResultCallback callback = this.target;
        try {
            if (null != callback) {
                LottieDrawable d = new LottieDrawable();
                d.setComposition(composition);
                // -1 becomes 50 repeats, e.g. 3 stays 3.
                d.setRepeatCount((count == -1 ? 50 : count));
                // The drawable is handed over before start() is called, so the receiver gets it
                // before playback begins.
                callback.onSuccesfull(d);
                d.start();
            } else {
                LottieAnimationView loveAnim;
                // A LottieAnimationView is driven through its own API instead of being given a
                // separate drawable.
                if (null != imageView && imageView instanceof LottieAnimationView) {
                    loveAnim = (LottieAnimationView) imageView;
                } else {
                    if (null != imageView) {
                        LottieDrawable d = new LottieDrawable();
                        d.setComposition(composition);
                        d.setRepeatCount((count == -1 ? 50 : count));
                        imageView.setImageDrawable(d);
                        d.start();
                        // Returns so the shared playback lines below run only for
                        // LottieAnimationView targets.
                        return;
                    }
                    // If imageView is null, a new view is created on
                    // host.
                    loveAnim = new LottieAnimationView(host);
                }
                loveAnim.setRepeatCount((count == -1 ? 50 : count));
                loveAnim.setComposition(composition);
                loveAnim.playAnimation();
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
