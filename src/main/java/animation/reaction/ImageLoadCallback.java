/*
 * Completes three kinds of image loads. Kind 0, which is the first constructor, and every kind
 * other than 0 or 1 read a CapturedArgs bundle. On success they remove a game view only when a
 * game-state check holds: for the word game once its controller has ended, and for the broadcast
 * game while the current game is active. Kind 1 shows the loaded drawable in an ImageView and
 * stores it in the spinner adapter's cache under its position. On failure, nothing is removed or
 * cached in any kind.
 */
package animation.reaction;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.base2.AsyncCallback;
import app.broadcast.game.BroadcastGameAnimator;
import app.broadcast.game.GameBroadcastController;
import app.broadcast.game.MultiCallbackListener;
import app.broadcast.game.WordGameController;
import app.ui.CallbackDispatcher;
import app.util.CrashReporter;
import capture.CapturedArgs;
import com.mobile.eris.custom.CustomSpinnerAdapter;
import com.mobile.eris.custom.ImageViewObserver;

// kind 0: word game, 1: spinner image cache, otherwise: broadcast game
public final class ImageLoadCallback implements AsyncCallback {
    /**
     * Any value other than 0 or 1 takes the broadcast game branch.
     */
    public final int kind;
    /**
     * source is CapturedArgs for the game kinds and a CustomSpinnerAdapter for kind 1; view is a
     * Point for kind 0 and the target ImageView for kind 1.
     */
    public final Object source, view;
    public final int position;

    /**
     * Fixes kind 0; the Point is stored in view and is not read in this file.
     */
    public ImageLoadCallback(CapturedArgs capturedArgs, int position, Point point) {
        this.kind = 0;
        this.source = capturedArgs;
        this.position = position;
        this.view = point;
    }

    public ImageLoadCallback(Object source, int position, int kind, Object view) {
        this.kind = kind;
        this.source = source;
        this.view = view;
        this.position = position;
    }

    private void onResult(Object... results) {
    }

    @Override // app.base2.AsyncCallback
    public final void onFailed(Object... results) {
        // Failures are not passed on; no view is removed and no drawable is cached.
        switch (this.kind) {
            case 0: {
                Object payload = ((CapturedArgs) this.source).payload;
                return;
            }
            case 1:
                return;
            default: {
                Object payload = ((CapturedArgs) this.source).payload;
                return;
            }
        }
    }

    @Override // app.base2.AsyncCallback
    public final void onSuccesfull(Object... results) {
        switch (this.kind) {
            case 0:
                CapturedArgs wordGameArgs = (CapturedArgs) this.source;
                try {
                    Object payload = wordGameArgs.payload;
                    // The word game view is removed only after the game has ended; while the game
                    // runs, a successful load leaves the view in place.
                    if (((WordGameController) wordGameArgs.controller).ended) {
                        ((BroadcastEffects) wordGameArgs.animator).removeViewAndNotify((RelativeLayout) wordGameArgs.container, (ImageViewObserver) wordGameArgs.observer, new CallbackDispatcher(this, 27));
                        return;
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.getInstance().reportSafely(e, true);
                    return;
                }
            case 1:
                try {
                    // Expects the drawable as the first result; a missing or wrong result throws
                    // and is reported, so neither the view nor the cache is updated.
                    Drawable drawable = (Drawable) results[0];
                    ((ImageView) this.view).setImageDrawable(drawable);
                    ((CustomSpinnerAdapter) this.source).imageCache.put(this.position, drawable);
                    return;
                } catch (Exception e) {
                    CrashReporter.getInstance().reportSafely(e, true);
                    return;
                }
            default:
                CapturedArgs gameArgs = (CapturedArgs) this.source;
                try {
                    Object payload = gameArgs.payload;
                    // This condition is the opposite of the word game's: the view is removed while
                    // the current game is still active.
                    if (((GameBroadcastController) gameArgs.controller).currentGame.getStats().active) {
                        ((BroadcastGameAnimator) gameArgs.animator).removeGameView((RelativeLayout) gameArgs.container, (ImageViewObserver) gameArgs.observer, new MultiCallbackListener(this, 2));
                        return;
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.getInstance().reportSafely(e, true);
                    return;
                }
        }
    }
}
