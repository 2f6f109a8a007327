/*
 * Runs a deferred step chosen by an action code. Code 0 records event 246 and hides the info
 * layout, and any other code switches the controller to the "STORE" tab.
 */
package app.galrovex;

import android.view.View;

import app.util.CrashReporter;

import com.mobile.android.eris.R;

public final class HideInfoRunnable implements Runnable {
    public final int action;

    public HideInfoRunnable(GalroVexController galroVexController, int i) {
        this.action = i;
        this.page = galroVexController;
    }

    @Override
    public void run() {
        switch (this.action) {
            case 0:
                try {
                    app.util.AppUtils.trackEvent(246);
                    // The live broadcast layout takes precedence over the chat gifts layout.
                    // BroadcastDismissListener makes the same choice when it shows them again.
                    if (this.page.liveBroadcast != null) {
                        // GONE, so the layout takes no space until a dismiss makes it visible
                        // again.
                        this.page.activity.findViewById(R.id.broadcast_info_layout).setVisibility(View.GONE);
                        return;
                    } else if (this.page.chatGifts != null) {
                        this.page.activity.findViewById(R.id.servicegifts_info_layout).setVisibility(View.GONE);
                        return;
                    } else {
                        return;
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
            default:
                // This branch has no try block, so an exception from showTab reaches the caller.
                this.page.showTab("STORE");
                return;
        }
    }

    public final GalroVexController page;
}
