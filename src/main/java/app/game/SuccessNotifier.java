/*
 * DismissListener that passes Boolean.FALSE to a SuccessCallback when executed; any exception from
 * the callback goes to CrashReporter instead of propagating.
 */
package app.game;

import app.call.SuccessCallback;
import app.util.CrashReporter;

public final class SuccessNotifier implements DismissListener {

    public final SuccessCallback listener;

    public SuccessNotifier(final SuccessCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void execute() {
        try {
            this.listener.onSuccesfull(Boolean.FALSE);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
