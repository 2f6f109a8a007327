/*
 * Finishes a view animation by first telling the supplied callback it succeeded and then passing
 * both layouts to the host's removeViewAndNotify. The start and repeat events are ignored. Any
 * exception from either step goes to the crash reporter instead of being thrown back into the
 * animation framework.
 */
package animation.reaction;

import android.view.animation.Animation;
import android.widget.RelativeLayout;

import app.base2.AsyncCallback;
import app.util.CrashReporter;

public final class AnimationDoneListener implements Animation.AnimationListener {
    public final BroadcastEffects host;
    public final AsyncCallback callback;
    public final RelativeLayout firstLayout;
    public final RelativeLayout secondLayout;

    public AnimationDoneListener(final BroadcastEffects host, final AsyncCallback callback, final RelativeLayout firstLayout, final RelativeLayout secondLayout) {
        this.host = host;
        this.callback = callback;
        this.firstLayout = firstLayout;
        this.secondLayout = secondLayout;
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
        try {
            // The callback runs before removeViewAndNotify. If the callback throws, the removal is
            // skipped and only the report happens.
            this.callback.onSuccesfull(new Object[0]);
            this.host.removeViewAndNotify(this.firstLayout, this.secondLayout, null);
        }
        catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    @Override
    public final void onAnimationRepeat(final Animation animation) {
    }

    @Override
    public final void onAnimationStart(final Animation animation) {
    }
}
