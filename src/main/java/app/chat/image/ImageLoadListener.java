/*
 * Adapts Glide's RequestListener to the app's callbacks, with kind choosing the behaviour. Kind 0
 * passes a ready Bitmap to an ImageLoadCallback and ignores failures; any other kind ignores
 * success and reports failure through a CallbackDispatcher. Both callbacks return false, so Glide
 * still delivers the result or error to its target as usual.
 */
package app.chat.image;

import app.base2.AsyncCallback;
import app.ui.CallbackDispatcher;
import app.story.ImageLoadCallback;

import android.graphics.Bitmap;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Thin adapter around Glide's RequestListener.
 */
public final class ImageLoadListener implements RequestListener {
    public final int kind;
    public final AsyncCallback callback;

    public ImageLoadListener(int kind, AsyncCallback callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        switch (kind) {
            case 0:
                ((ImageLoadCallback) callback).onSuccesfull((Bitmap) resource);
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onLoadFailed(GlideException exception, Object model, Target target, boolean isFirstResource) {
        switch (kind) {
            case 0:
                return false;
            default:
                ((CallbackDispatcher) callback).onFailed(new Object[0]);
                return false;
        }
    }
}
