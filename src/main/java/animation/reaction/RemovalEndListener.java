/*
 * Ends the spring pair started by SpringStartTask. When the target view's tag already reads
 * "removed", it calls the task's callback if present and posts a ViewTask on the host's main
 * handler. The delay is delayMillis, or 1 ms when that is null. All work is done under a lock on
 * the target view, and failures are reported.
 */
package animation.reaction;

import androidx.dynamicanimation.animation.DynamicAnimation;

import app.base2.AsyncCallback;
import app.util.CrashReporter;

public final class RemovalEndListener implements DynamicAnimation.OnAnimationEndListener {
    public final SpringStartTask task;

    public RemovalEndListener(SpringStartTask task) {
        this.task = task;
    }

    @Override
    public final void onAnimationEnd(final DynamicAnimation dynamicAnimation, final boolean b, final float n, final float n2) {
        // Locking on the target view makes the tag check and tag change one step, even if the two
        // ends arrive on different threads.
        synchronized (this.task.target) {
            try {
                // both springs report here; the first marks the view, the second finishes
                if (this.task.target.getTag() == null) {
                    this.task.target.setTag("removed");
                } else if ("removed".equals(this.task.target.getTag())) {
                    AsyncCallback callback = this.task.callback;
                    if (callback != null) {
                        callback.onSuccesfull(new Object[0]);
                    }
                    final long value = (this.task.delayMillis != null) ? this.task.delayMillis : 1L;
                    this.task.host.getMainHandler().postDelayed(new ViewTask(this, 9), value);
                }
            } catch (Exception ex) {
                CrashReporter.instance.reportSafely(ex, true);
            }
        }
    }
}
