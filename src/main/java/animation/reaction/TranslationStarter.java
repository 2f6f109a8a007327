/*
 * When its asynchronous trigger succeeds, starts a ViewTranslationTimer that runs for delay
 * milliseconds. That timer repeatedly sets the target view's translation to the point computed
 * from the stored views and flags, and it reads all of those through this instance.
 */
package animation.reaction;

import android.view.View;

import app.base2.AsyncCallback;
import app.util.CrashReporter;

public final class TranslationStarter implements AsyncCallback {
    public final BroadcastEffects host;
    /**
     * A boxed duration in milliseconds that is unboxed when the timer starts.
     */
    public final Long delay;
    public final View sourceView;
    public final View targetView;
    public final View anchorView;
    public final boolean animated;
    public final boolean centered;

    public TranslationStarter(BroadcastEffects broadcastEffects, Long delay, View sourceView, View targetView, View anchorView, boolean animated, boolean centered) {
        this.host = broadcastEffects;
        this.delay = delay;
        this.sourceView = sourceView;
        this.targetView = targetView;
        this.anchorView = anchorView;
        this.animated = animated;
        this.centered = centered;
    }

    @Override
    public final void onFailed(Object... args) {
    }

    @Override
    public final void onSuccesfull(Object... args) {
        try {
            // A null delay throws on unboxing; the error is reported and no timer starts.
            new ViewTranslationTimer(this, delay.longValue()).start();
        } catch (Exception e) {
            CrashReporter.getInstance().reportSafely(e, true);
        }
    }
}
