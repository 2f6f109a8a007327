/*
 * Runs when the detached view from loadImage has its composition, and repeats decodeFirstBitmap
 * with the same activity and path. Any image found goes to the callback, and finding none produces
 * no call. The composition argument itself is not used for the image.
 */
package app.base2;

import android.graphics.Bitmap;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieOnCompositionLoadedListener;

import app.util.CrashReporter;

import com.mobile.eris.activity.BaseActivity;

public final class CompositionLoadedListener implements LottieOnCompositionLoadedListener {
    @Override
    public final void onCompositionLoaded(LottieComposition composition) {
        try {
            // The callback runs inside the try, so exceptions it throws are caught and reported
            // here as well.
            Bitmap firstFrame = AnimationLoader.decodeFirstBitmap(activity, path);
            if (firstFrame != null) {
                this.callback.onSuccesfull(firstFrame);
            }
        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    public final AnimationLoader owner;
    public final BaseActivity activity;
    public final String path;
    public final AsyncCallback callback;
    public CompositionLoadedListener(AnimationLoader owner,
                          BaseActivity activity, String path, AsyncCallback callback) {
        this.owner = owner;
        this.activity = activity;
        this.path = path;
        this.callback = callback;
    }
}
