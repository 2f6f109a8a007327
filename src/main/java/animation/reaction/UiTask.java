/*
 * Carries one gift effect's label, timestamp, tag name and url, and posts a BroadcastTaskRunnable
 * on the owner's UI thread, chosen by mode. ConnectionHandler later reads url, timestamp and owner
 * back from this object through that runnable. The five-argument constructor sets mode 0; the
 * six-argument one takes the mode directly.
 */
package animation.reaction;

import app.broadcast.BroadcastTaskRunnable;
import app.util.AppGlobals;

public final class UiTask implements Runnable {
    public final int mode;
    public final BroadcastEffects owner;
    public final String label;
    public final Long timestamp;
    public final String tagName;
    public final String url;

    public UiTask(BroadcastEffects effects, String str, String str2, String str3, Long l) {
        this.mode = 0;
        this.owner = effects;
        this.label = str;
        this.tagName = str2;
        this.url = str3;
        this.timestamp = l;
    }

    /**
     * Same fields as the first constructor, but the timestamp comes second in the argument list
     * and the mode is given.
     */
    public UiTask(BroadcastEffects effects, String str, Long l, String str2, String str3, int i) {
        this.mode = i;
        this.owner = effects;
        this.label = str;
        this.timestamp = l;
        this.tagName = str2;
        this.url = str3;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            // Mode 0 does not catch failures; mode 1 and any other value report them instead.
            case 0 -> this.owner.activity.runOnUiThread(new BroadcastTaskRunnable(this, 25));

            case 1 -> {
                try {
                    this.owner.activity.runOnUiThread(new BroadcastTaskRunnable(this, 27));
                } catch (Exception e) {
                    AppGlobals.CrashReporter.reportSafely(e, true);
                }
            }

            default -> {
                try {
                    this.owner.activity.runOnUiThread(new BroadcastTaskRunnable(this, 28));
                } catch (Exception e) {
                    AppGlobals.CrashReporter.reportSafely(e, true);
                }
            }
        }
    }

}
