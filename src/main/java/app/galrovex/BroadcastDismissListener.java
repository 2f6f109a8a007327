/*
 * Cleans up when a gift preview dialog is dismissed. It releases GIF players for .gif or .zip
 * paths, shows the info layout again unless a gift is being sent, and clears the controller's
 * popupShowing flag. It then finishes the pending GameHelper, either by resetting the broadcast
 * info area or by sending the roulette's next queued reward. For a live broadcast it can also
 * release the layout helper's player, and it always cancels running animations last.
 */
package app.galrovex;

import android.content.DialogInterface;
import android.view.View;
import android.widget.RelativeLayout;

import app.base2.AnimationLoader;
import app.broadcast.BroadcastRecorder;
import app.broadcast.GameHelper;
import app.broadcast.RouletteDialog;
import app.facefilter.LevelManager;

import com.mobile.android.eris.R;

public final class BroadcastDismissListener implements DialogInterface.OnDismissListener {
    public final GalroVexController page;
    /**
     * Only its ending is checked, against ".gif" and ".zip", and String.endsWith is
     * case-sensitive.
     */
    public final String path;
    /**
     * May be null, in which case the helper step is skipped. Its kind decides which type its owner
     * is cast to.
     */
    public final GameHelper pending;
    public final boolean reloadOnDismiss;

    public BroadcastDismissListener(GalroVexController galroVexController, String str, GameHelper gameHelper, boolean reloadOnDismiss) {
        this.page = galroVexController;
        this.path = str;
        this.pending = gameHelper;
        this.reloadOnDismiss = reloadOnDismiss;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (path.endsWith(".gif") || path.endsWith(".zip")) {
            page.getGifLoader().releasePlayers();
        }

        // The info layout comes back only when no send is in progress. The live broadcast layout
        // wins over the chat gifts layout when both are set.
        if (!page.sendingGift) {
            if (page.liveBroadcast != null) {
                page.activity.findViewById(R.id.broadcast_info_layout).setVisibility(View.VISIBLE);
            } else if (page.chatGifts != null) {
                page.activity.findViewById(R.id.servicegifts_info_layout).setVisibility(View.VISIBLE);
            }
        }

        // Cleared on every dismiss, whatever the path or helper.
        page.popupShowing = false;

        GameHelper helper = pending;
        if (helper != null) {
            RelativeLayout layout;
            // Kind 0 casts the owner to BroadcastRecorder and every other kind casts it to
            // RouletteDialog, so the cast relies on kind and owner agreeing.
            switch (helper.kind) {
                case 0:
                    BroadcastRecorder recorder = (BroadcastRecorder) helper.owner;
                    layout = (RelativeLayout) recorder.activity.findViewById(R.id.broadcast_info_layout);
                    // Removes the shown views and makes the layout INVISIBLE, which keeps its
                    // space unlike GONE. The "gift" bottom control is then shown again.
                    layout.removeAllViews();
                    layout.setVisibility(View.INVISIBLE);
                    recorder.activity.broadcastController.setBottomLayoutVisible("gift", true);
                    break;
                default:
                    RouletteDialog roulette = (RouletteDialog) helper.owner;
                    // While the roulette still has rewards stacked, the next one is sent and the
                    // layout is left as it is. Only an empty stack resets the layout like kind 0.
                    if (roulette.rewardStack.size() > 0) {
                        RouletteDialog.sendPoppedReward(roulette);
                    } else {
                        layout = (RelativeLayout) roulette.activity.findViewById(R.id.broadcast_info_layout);
                        layout.removeAllViews();
                        layout.setVisibility(View.INVISIBLE);
                        roulette.activity.broadcastController.setBottomLayoutVisible("gift", true);
                    }
                    break;
            }
        }

        // Needs both the flag and a live broadcast. The activity and layout helper checks prevent
        // a null dereference.
        if (reloadOnDismiss && page.liveBroadcast != null) {
            // The gift preview's player (the live's media holder).
            if (page.liveBroadcast.activity != null && page.liveBroadcast.activity.broadcastController.layoutHelper != null) {
                page.liveBroadcast.activity.broadcastController.layoutHelper.releasePlayer(-1);
            }
        }
        // Runs on every dismiss, after all the branches above.
        AnimationLoader.INSTANCE.cancelAnimations(null);
    }
}
