/*
 * Completion callback for block-game animations, with three behaviours picked by mode. Mode 0
 * counts finished animations on the shared JBlockEffects and, once the count matches the expected
 * total, posts a dispatch to the main thread. Mode 1 hides the placement drag layout and then
 * forwards to another callback of this type. Mode 2 hands a finished placement's layout and board
 * to the session's line-clearing step.
 */
package app.broadcast.game;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.flexbox.FlexboxLayout;

import app.effect.DispatchRunnable;
import app.ui.PhotoCompressor;
import app.util.CrashReporter;

public final class BlockAnimationEndCallback implements AnimationEndCallback {
    public final AnimationEndCallback second;
    /**
     * Holds the JBlockEffects in modes 0 and 1, or a PhotoCompressor in mode 2.
     */
    public final Object first;

    public BlockAnimationEndCallback(JBlockEffects jBlockEffects, AnimationEndCallback callback, int i) {
        this.mode = i;
        this.first = jBlockEffects;
        this.second = callback;
    }

    @Override
    public void onAnimationEnd() {
        switch (mode) {
            case 0:
                try {
                    final JBlockEffects effects = (JBlockEffects) this.first;
                    PhotoCompressor result2 = (PhotoCompressor) second;
                    // pendingDx counts completions and pendingDy holds the expected total; with a
                    // total of 3, the dispatch is posted only on the third call.
                    effects.pendingDx++;
                    // Dispatch once every pending animation has finished
                    if (effects.pendingDx == effects.pendingDy) {
                        // Posting through the main looper runs the dispatch on the UI thread,
                        // whichever thread ended the animation.
                        new Handler(Looper.getMainLooper()).post(new DispatchRunnable(effects, result2, 25));
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            case 1:
                try {
                    final JBlockEffects effects = (JBlockEffects) this.first;
                    if (effects.placementDragLayout != null) {
                        effects.placementDragLayout.setVisibility(View.GONE);
                    }
                    ((BlockAnimationEndCallback) second).onAnimationEnd();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            default:
                final PhotoCompressor result3 = (PhotoCompressor) second;
                try {
                    JBlockEffects session = ((JBlockView) result3.destFile).session;
                    session.onLinesCleared(session.getPlacementDragLayout(), (FlexboxLayout) result3.exif, null, (PhotoCompressor) this.first, (Board) result3.sourceFile);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
        }
    }
    public final int mode;

    /**
     * This constructor always sets mode 2: second carries the session view, the flexbox layout and
     * the board, and first is passed on to onLinesCleared.
     */
    public BlockAnimationEndCallback(PhotoCompressor result2, PhotoCompressor result) {
        this.mode = 2;
        this.second = result2;
        this.first = result;
    }

}
