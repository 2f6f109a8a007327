/*
 * A CountDownTimer that recomputes the reaction point every 100 ms for the given duration and
 * writes it to the target view's translation. onFinish sets a flag under a lock, so any tick that
 * runs after that does nothing.
 */
package animation.reaction;

import android.graphics.Point;
import android.os.CountDownTimer;

import app.util.CrashReporter;

public final class ViewTranslationTimer extends CountDownTimer {
    public final TranslationStarter state;
    public boolean finished = false;
    public final Object lock;

    public ViewTranslationTimer(TranslationStarter translationStarter, long millisInFuture) {
        // Ticks every 100 ms; a duration of 1000 ms gives about ten updates.
        super(millisInFuture, 100L);
        this.lock = new Object();
        this.state = translationStarter;
    }

    @Override // android.os.CountDownTimer
    public final void onFinish() {
        // Shares the lock with onTick, so finishing cannot interleave with an update that is in
        // progress.
        synchronized (this.lock) {
            this.finished = true;
        }
    }

    @Override // android.os.CountDownTimer
    public final void onTick(long millisUntilFinished) {
        try {
            synchronized (this.lock) {
                // Skips the update once finish has been recorded.
                if (!this.finished) {
                    Point computeReactionPoint = this.state.host.computeReactionPoint(this.state.sourceView, this.state.targetView, this.state.anchorView, this.state.animated, this.state.centered);
                    this.state.targetView.setTranslationX(computeReactionPoint.x);
                    this.state.targetView.setTranslationY(computeReactionPoint.y);
                }
            }
        } catch (Throwable t) {
            CrashReporter.getInstance().reportSafely(t, true);
        }
    }
}
