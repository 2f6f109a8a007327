/*
 * Handles the completion of three different broadcast tasks, chosen by type, and casts owner and
 * extra differently for each. Type 0 removes a finished battle effect and starts the VS animation,
 * and shows a battle-start tooltip to viewers. Type 1 marks the panel busy and sends a reaction to
 * a chat message as a room command. Any other type finds a joiner's slot and plays hearts around
 * it. Each branch reports its own exceptions, and onFailed does nothing for any type.
 */
package app.broadcast;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mobile.android.eris.R;
import com.mobile.eris.model.ChatMessage2;

import app.base2.AsyncCallback;
import app.broadcast2.BroadcastController;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CrashReporter;
import tooltip.BannerPlacement;

public final class ActionCallback implements AsyncCallback {

    /**
     * Selects the branch in onSuccesfull: 0 for battle effect cleanup, 1 for a message reaction,
     * and any other value for the join-slot hearts.
     */
    public final int type;
    /**
     * owner and extra are cast per type: for 0, a BroadcastBattleView and the ViewGroup holding
     * the effect; for 1, a BroadcastController and the ChatMessage2 being reacted to; otherwise, a
     * NextMatchController and the joiner's Long id.
     */
    public final Object owner;
	public final Object extra;

    public ActionCallback(Object owner, Object extra, int type){
        this.type = type;
        this.owner = owner;
        this.extra = extra;
    }


    @Override
    public void onSuccesfull(Object... params) {
        switch(type){
            case 0:
                try{
                    BroadcastBattleView containerBroadcastBattleView = ((BroadcastBattleView)owner);
                    View effectView = ((View)params[0]);
                    // Removes the finished effect view, passed as params[0], from the container
                    // passed as extra, before the tooltip and VS animation run.
                    containerBroadcastBattleView.broadcastController.effects.removeViewAndNotify(((ViewGroup)extra), effectView, null);
                    ImageView pkLogoView = containerBroadcastBattleView.activity.findViewById(R.id.broadcast_add_camera);
                    // Only non-host viewers get the tooltip, and only while that view is visible.
                    // It shows above the view for 4000 ms, with the opponent's name cut to 20
                    // characters.
                    if(!containerBroadcastBattleView.broadcastController.isHost()){
                        if(pkLogoView != null && pkLogoView.getVisibility() == View.VISIBLE){
                            String battleStartInfo = AppUtils.getString(R.string.battle_start_battle_info, AppUtils.ellipsize(20, containerBroadcastBattleView.battleModel.getOpponent().getName(),true));
                            AppHelper.showTooltipWithStyle(pkLogoView, battleStartInfo, BannerPlacement.TOP, 4000, R.style.ToolTipLayoutHoianStyle);
                        }
                    }
                    containerBroadcastBattleView.showVsGif();
                }catch(Exception e){
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;

            case 1:
                BroadcastController controller = ((BroadcastController)owner);
                ChatMessage2 modelMessage = (ChatMessage2)extra;

                // Nothing is sent without a target message or params. params[0] is the content and
                // params[1] is the Integer source, and both are read after the length check.
                if(modelMessage != null && params != null && params.length > 0){
                    try {
                        ((BroadcastPanel) controller.helper).setBusy(true);

                        String content = (String) params[0];
                        int emoteSource = (Integer) params[1];

                        StringBuilder paramBuilder = new StringBuilder();
                        paramBuilder.append(AppUtils.buildParam("re_id", String.valueOf(modelMessage.getId())));
                        // Source 0 sends the content as the emoji. Source 1 sends a fixed sticker
                        // path as the emoji and the content as text. Any other source sends only
                        // re_id and re_type.
                        if (emoteSource == 0) {
                            paramBuilder.append(AppUtils.buildParam("re_emj", content));
                        } else {
                            if (emoteSource == 1) {
                                paramBuilder.append(AppUtils.buildParam("re_emj", "/stickers/grp4/v1_a86"));
                                paramBuilder.append(AppUtils.buildParam("re_text", content));
                            }
                        }
                        paramBuilder.append(AppUtils.buildParam("re_type", String.valueOf(emoteSource)));
                        ((BroadcastPanel) controller.helper).messageHandler.sendCommand(((BroadcastPanel) controller.helper).messageHandler.broadcastView.broadcast.getRoomId(), paramBuilder.toString(), 448);

                    } catch (Exception e) {
                        CrashReporter.instance.reportSafely(e, true);
                    }
                }
                break;

            default:
                try{
                    NextMatchController matchController = (NextMatchController)owner;
                    Long joinerId = (Long)extra;
                    // Looks up the joiner's slot; with no slot or no root view, the hearts are
                    // skipped.
                    ViewState matchSlot = matchController.activity.broadcastController.joinerManager.findSlotByParticipant(joinerId);
                    View matchView = matchSlot != null ? matchSlot.rootView : null;
                    if(matchView != null){
                        RelativeLayout nextMatchLayout = (RelativeLayout)matchController.activity.findViewById(R.id.broadcast_join_player_layout);
                        Point sPoint = new Point();
                        Point ePoint = new Point();

                        int pad = AppUtils.dpToPx(matchController.activity, 5);

                        // Stores the slot's on-screen location and measured size in the
                        // controller, then derives both points from them.
                        matchController.queuePosition =  AppUtils.locationOf(matchView);
                        matchController.queueSize.x = matchView.getMeasuredWidth();
                        matchController.queueSize.y = matchView.getMeasuredHeight();

                        // With pad 10 px, location (100, 200) and size (300, 400), start is (102,
                        // 190) and end is (270, 545). The end point comes from the slot's size
                        // alone, not its location.
                        sPoint.x = (int)Math.round(matchController.queuePosition.x + (pad * 0.2));
                        sPoint.y = Math.round(matchController.queuePosition.y - pad);

                        ePoint.x = Math.round(matchController.queueSize.x - (pad*3));
                        ePoint.y = (int)Math.round(matchController.queueSize.y + (pad*14.5));

                        matchController.messenger.addHeartsOnSides(nextMatchLayout, nextMatchLayout, sPoint, ePoint, "L,R,B,T");
                    }
                }catch(Exception e){
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
        }
    }

    private void notifyFirst(Object... params) {
    }

    private void notifySecond(Object... params) {
    }

    private void notifyThird(Object... params) {

    }

    @Override
    public void onFailed(Object... params) {
        switch (type) {
            case 1:
                break;
        }
    }
}
