/*
 * Dismiss listener tied to a ReactionEmojiDialog. Kind 0 cancels the host's pending
 * dismissRunnable on its handler. Other kinds call updateToolView(0, 0, 'H') unless the host is
 * animating.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.Handler;

import app.util.CrashReporter;

public final class DismissHandler
        implements DialogInterface.OnDismissListener {
    // selects which dismiss behavior runs
    public final int kind;
    public final ReactionEmojiDialog host;

    public DismissHandler(ReactionEmojiDialog host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        switch (kind) {
            case 0:
                try {
                    ReactionEmojiDialog host = this.host;
                    Handler handler = host.handler;
                    // A null handler means there is nothing to cancel. Removing a runnable that is
                    // not queued has no effect.
                    if (handler != null) {
                        handler.removeCallbacks(host.dismissRunnable);
                    }
                } catch (Exception exception) {
                    CrashReporter.instance.reportSafely(exception, true);
                }
                return;
            default:
                {
                    ReactionEmojiDialog host = this.host;
                    // While an animation is running, the tool view is left alone. This branch has
                    // no catch, so exceptions from updateToolView propagate.
                    if (!host.animating) {
                        host.updateToolView(0, 0, 'H');
                    }
                    return;
                }
        }
    }
}
