/*
 * Hands work to the owner activity's UI thread, and passes itself to the posted task so it can
 * read owner and label.
 */
package animation.reaction;

import app.broadcast.BroadcastTaskRunnable;
import app.util.AppGlobals;

/**
 * Mode 0 posts BroadcastTaskRunnable 29. Modes 1, 2 and any other post ViewTask 0, 1 and
 * 2. Only mode 0 reports failures instead of throwing.
 */
public final class UiDispatchTask implements Runnable {
    public final int mode;
    public final BroadcastEffects owner;
    /**
     * Not read here; it travels with this object to the posted task.
     */
    public final String label;

    public UiDispatchTask(BroadcastEffects effects, String str, int i) {
        this.mode = i;
        this.owner = effects;
        this.label = str;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0 -> {
                try {
                    owner.activity.runOnUiThread(new BroadcastTaskRunnable(this, 29));
                } catch (Exception e) {
                    AppGlobals.CrashReporter.reportSafely(e, true);
                }
            }

            // In these branches a failure of runOnUiThread is not caught and reaches whoever runs
            // this Runnable.
            case 1 -> owner.activity.runOnUiThread(new ViewTask(this, 0));
            case 2 -> owner.activity.runOnUiThread(new ViewTask(this, 1));

            default -> owner.activity.runOnUiThread(new ViewTask(this, 2));
        }
    }

}
