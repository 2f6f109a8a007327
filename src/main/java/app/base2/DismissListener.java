package app.base2;

import com.airbnb.lottie.LottieListener;

import app.util.CrashReporter;

/**
 * The failure listener of AnimationLoader's Lottie views (kind 0 a shown animation, 1 a first-frame
 * load): a composition that fails to load is reported instead of thrown.
 */
public final class DismissListener implements LottieListener<Throwable> {
    public final int kind;

    public DismissListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onResult(Throwable error) {
        CrashReporter.instance.reportSafely(error, false);
    }
}
