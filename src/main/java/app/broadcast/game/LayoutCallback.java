/*
 * An async callback that makes a loaded RelativeLayout visible and inserts it into a LinearLayout
 * container. The int fixed at construction picks how it is inserted. Failure callbacks do nothing.
 */
package app.broadcast.game;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.base2.AsyncCallback;
import app.util.CrashReporter;

public final class LayoutCallback implements AsyncCallback {
    public final int type;
    public final LinearLayout container;

    /**
     * The container and type are final, so one instance always inserts into the same container in
     * the same way.
     */
    public LayoutCallback(LinearLayout linearLayout, int i) {
        this.type = i;
        this.container = linearLayout;
    }

    private final void onEmptyFailure(Object... args) {
    }

    private final void onEmptySuccess(Object... args) {
    }

    @Override
    public final void onFailed(Object... args) {
        switch (this.type) {
        }
    }

    // Type 0 replaces the container's content with the loaded layout, other types append it
    @Override
    public final void onSuccesfull(Object... args) {
        switch (this.type) {
            case 0:
                // Only args[0] is read, and it must be a RelativeLayout. A null array is ignored,
                // but an empty array throws ArrayIndexOutOfBoundsException, which this branch lets
                // propagate to the caller.
                if (args != null) {
                    RelativeLayout r0 = (RelativeLayout) args[0];
                    r0.setVisibility(View.VISIBLE);
                    LinearLayout container = this.container;
                    // Clearing first leaves the container with exactly one child after this
                    // branch.
                    container.removeAllViews();
                    container.addView(r0);
                    return;
                }
                return;
            default:
                if (args != null) {
                    // In this branch a bad cast or an empty args array is reported to the crash
                    // reporter instead of being thrown.
                    try {
                        RelativeLayout r02 = (RelativeLayout) args[0];
                        r02.setVisibility(View.VISIBLE);
                        this.container.addView(r02);
                    } catch (Exception e) {
                        CrashReporter.Companion.reportSafely(e, true);
                    }
                }
                return;
        }
    }
}
