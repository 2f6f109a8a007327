package app.broadcast;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;

import com.mobile.eris.custom.BitmapCallback;
import com.mobile.eris.custom.ImageViewObserver;

import app.base2.AsyncCallback;

/**
 * The "bravo" GIF over a word game's first winner (BroadcastGameOverlay.showGameGif): once its
 * picture is in, the view stands centred over the winner's avatar (its top at topY minus its size)
 * in the GIF layer, grown to its full size, and goes after three seconds; the callback then runs.
 */
public final class WinnerGifListener implements BitmapCallback {
    public final RelativeLayout layer;
    public final ImageViewObserver view;
    public final int topY;
    public final int size;
    public final AsyncCallback callback;

    public WinnerGifListener(RelativeLayout layer, ImageViewObserver view, int topY, int size, AsyncCallback callback) {
        this.layer = layer;
        this.view = view;
        this.topY = topY;
        this.size = size;
        this.callback = callback;
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        if (layer == null) {
            return;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        if (view.getParent() == null) {
            layer.addView(view, params);
        } else {
            view.setLayoutParams(params);
        }
        view.setY(topY - size);
        view.setVisibility(View.VISIBLE);
        view.postDelayed(() -> {
            layer.removeView(view);
            if (callback != null) {
                callback.onSuccesfull();
            }
        }, 3000L);
    }
}
