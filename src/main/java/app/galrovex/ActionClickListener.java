/*
 * Routes a tap to one of several GalroVexController operations, chosen by an action code fixed
 * when the listener is built, so one listener class serves several buttons. Codes 0 to 6 each run
 * inside their own try block, which reports any exception to CrashReporter and returns. Any other
 * code simulates a click on the controller's receiver spinner without that protection.
 */
package app.galrovex;

import android.content.Intent;
import android.view.View;

import app.base2.SessionState;
import app.broadcast.RouletteDialog;
import app.util.CrashReporter;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.TopUpCoinsActivity;
import com.mobile.eris.model.ChatMessage2;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick. 0 to 6 have their own cases and every other value falls to
     * the default.
     */
    public final int action;

    /**
     * Stores the controller and the code without checking them. Any int is accepted.
     */
    public ActionClickListener(GalroVexController galroVexController, int i) {
        this.action = i;
        this.page = galroVexController;
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        LiveVideoBroadcastActivity activity;
        // In cases 0 to 6, an exception is reported with the flag true and then swallowed, so it
        // never reaches the view's click dispatch.
        switch (this.action) {
            case 0:
                try {
                    // Case 0 uses the controller's activity as the Intent context and opens the
                    // coin top-up screen.
                    intent = new Intent(this.page.activity, TopUpCoinsActivity.class);
                    this.page.activity.startActivity(intent);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
            case 1:
                try {
                    // Cases 1, 4 and 5 differ only in the tab key they pass, "STANDARD", "JSON" or
                    // "SVGA". Everything else happens in showTab.
                    this.page.showTab("STANDARD");
                    return;
                } catch (Exception e2) {
                    CrashReporter.instance.reportSafely(e2, true);
                    return;
                }
            case 2:
                try {
                    this.page.loadFaceGifts(true);
                    return;
                } catch (Exception e22) {
                    CrashReporter.instance.reportSafely(e22, true);
                    return;
                }
            case 3:
                try {
                    this.page.loadStoreGifts(null, true);
                    return;
                } catch (Exception e222) {
                    CrashReporter.instance.reportSafely(e222, true);
                    return;
                }
            case 4:
                try {
                    this.page.showTab("JSON");
                    return;
                } catch (Exception e2222) {
                    CrashReporter.instance.reportSafely(e2222, true);
                    return;
                }
            case 5:
                try {
                    this.page.showTab("SVGA");
                    return;
                } catch (Exception e22222) {
                    CrashReporter.instance.reportSafely(e22222, true);
                    return;
                }
            case 6:
                try {
                    // The message carries only the current session account's id. If there is no
                    // actual account, the exception lands in the catch below.
                    ChatMessage2 chatMessage = new ChatMessage2();
                    chatMessage.setAccountId(SessionState.DEFAULT.actualAccount.getId());
                    // The roulette step runs only while the controller has a live broadcast.
                    // Without one it is skipped, but the panel is still hidden below.
                    if (this.page.liveBroadcast != null) {
                        activity = this.page.liveBroadcast.activity;
                        RouletteDialog roulette;
                        // the roulette dialog is created lazily on the broadcast controller
                        if (activity != null && activity.broadcastController != null) {
                            if (activity.broadcastController.rouletteDialog == null) {
                                activity.broadcastController.rouletteDialog = new RouletteDialog(activity);
                            }
                            roulette = activity.broadcastController.rouletteDialog;
                        } else {
                            roulette = null;
                        }
                        roulette.showRoulette(chatMessage, "<r_trialCount>8</r_trialCount><r_stage>S</r_stage>");
                    }
                    // Reached only if the roulette call returned normally. An exception above
                    // skips hiding the panel.
                    this.page.setGiftPanelVisible(false);
                    return;
                } catch (Exception e222222) {
                    CrashReporter.instance.reportSafely(e222222, true);
                    return;
                }
            default:
                // This branch has no try block, so an exception from performClick propagates to
                // the caller.
                this.page.receiverSpinner.performClick();
                return;
        }
    }

    /**
     * The controller whose activity, tabs, live broadcast and spinner every branch uses. It is set
     * once in the constructor.
     */
    public final GalroVexController page;
}
