package app.galrovex;

import android.graphics.Rect;
import android.view.ViewGroup;

import app.animation.ImageCache;
import app.base2.AsyncCallback;
import app.broadcast.ViewAnimationCallback;
import app.util.CrashReporter;
import pl.droidsonroids.gif.GifImageView;

/**
 * How an animation of util.AnimationLoader.display ended, heard on the main thread: the loading
 * view leaves the container, then callback hears that the animation is shown and callback2 that
 * it is over (with no view of its own), or callback2 that it failed.
 */
public final class AnimationParseCallback implements ImageCache.ParseCompletion {
    public final GifImageView loadingView;
    public final ViewGroup container;
    public final int borderWidth;
    public final Rect bounds;
    public final ViewAnimationCallback callback;
    public final AsyncCallback callback2;

    public AnimationParseCallback(GifImageView loadingView, ViewGroup container, int borderWidth, Rect bounds,
                                  ViewAnimationCallback callback, AsyncCallback callback2) {
        this.loadingView = loadingView;
        this.container = container;
        this.borderWidth = borderWidth;
        this.bounds = bounds;
        this.callback = callback;
        this.callback2 = callback2;
    }

    @Override
    public void onComplete() {
        container.post(() -> {
            try {
                removeLoadingView();
                if (callback != null) {
                    callback.onSuccesfull();
                }
                if (callback2 != null) {
                    callback2.onSuccesfull((Object) null);
                }
            } catch (Exception e) {
                CrashReporter.reportSafely(e, true);
            }
        });
    }

    @Override
    public void onError() {
        container.post(() -> {
            try {
                removeLoadingView();
                if (callback2 != null) {
                    callback2.onFailed();
                }
            } catch (Exception e) {
                CrashReporter.reportSafely(e, true);
            }
        });
    }

    private void removeLoadingView() {
        if (loadingView != null && loadingView.getParent() == container) {
            container.removeView(loadingView);
        }
    }
}
