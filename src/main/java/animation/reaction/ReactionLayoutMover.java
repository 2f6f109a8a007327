/*
 * A callback that checks a spring result. If the spring did not settle, it animates the view from
 * its current translation to the stored target point through host.animateReaction.
 */
package animation.reaction;

import android.graphics.Point;
import android.view.View;

import app.base2.AsyncCallback;
import app.util.CrashReporter;

public final class ReactionLayoutMover implements AsyncCallback {
    public final BroadcastEffects host;
    public final View view;
    public final Point target;
    public ReactionLayoutMover(BroadcastEffects broadcastEffects, View view, Point target) {
        this.host = broadcastEffects;
        this.view = view;
        this.target = target;
    }

    @Override // app.base2.AsyncCallback
    public final void onFailed(Object... args) {
    }

    @Override // app.base2.AsyncCallback
    public final void onSuccesfull(Object... args) {
        View view = this.view;
        try {
            // args[0] must be a SpringHolder; once the spring has settled, the view is left as it
            // is.
            if (!((SpringHolder) args[0]).settled) {
                Point from = new Point();
                // The translation is rounded because Point holds whole pixels.
                from.x = Math.round(view.getTranslationX());
                from.y = Math.round(view.getTranslationY());
                Point to = new Point();
                // The target is copied into a new Point, so animateReaction cannot change the
                // stored target through the instance it receives.
                to.x = this.target.x;
                to.y = this.target.y;
                this.host.animateReaction(view, from, to, null, null, true, -1.0f, -1.0f, null, null);
            }
        } catch (Exception e) {
            CrashReporter.getInstance().reportSafely(e, true);
        }
    }
}
