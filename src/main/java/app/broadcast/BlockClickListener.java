/*
 * Handles a tap on a block or unblock control for a broadcast member. It first clears the panel's
 * busy state and pending action, then refuses the operation when the target is the group owner or
 * the broadcaster. After that it either tells the room about an unblock and sends an unblock
 * request, or hands blocking to BroadcastPanel.blockMember.
 */
package app.broadcast;

import android.view.View;

import com.mobile.android.eris.R;
import com.mobile.eris.model.Booking;
import com.mobile.eris.profile.ProfileActions;

import app.base2.SessionState;
import app.util.CrashReporter;

public final class BlockClickListener implements View.OnClickListener {

    public final Booking target;
    public final BroadcastPanel presenter;
    /**
     * Both flags are read. unblocking picks the unblock path. blocking switches the owner id to
     * the broadcast's profile, and when unblocking is not also set, it adds the broadcaster and
     * moderator checks.
     */
    public final boolean blocking;
    public final boolean unblocking;
    public final boolean isOwner;


    public BlockClickListener(BroadcastPanel presenter, boolean owner, Booking target, boolean blocking, boolean unblocking){
        this.presenter = presenter;
        this.isOwner = owner;
        this.target = target;
        this.blocking = blocking;
        this.unblocking = unblocking;
    }

    @Override
    public void onClick(View v) {
        try{
            presenter.setBusy(false);
            presenter.pendingAction = null;

            Booking myProfile = SessionState.instance.myProfile;
            // Defaults to the signed-in user's id and stays so unless blocking is set.
            Long ownerId = myProfile.getBookingId();
            if(isOwner){
               presenter.activity.showToast("You can not do this operation for group owner");
                return;
            }else{
                if(target.getBookingId().equals(presenter.broadcast.getProfileId())){
                    // target is the owner
                    presenter.activity.showToast(R.string.broadcast_cannotblock_broadcaster);
                    return;
                }
            }

            boolean toBlock = blocking;

            // Example: with blocking true, unblocking false and a moderator as target, a toast is
            // shown and no request is sent.
            if(toBlock){
                ownerId = presenter.broadcast.getProfileId();
                if(!unblocking){

                    if(target.getBookingId().equals(presenter.broadcast.getProfileId())){
                        // target is the owner
                        presenter.activity.showToast(R.string.broadcast_cannotblock_broadcaster);
                        return;
                    }else{

                        if(presenter.broadcast.isModerator(target.getBookingId())){
                            presenter.activity.showToast(R.string.broadcast_cannotblock_moderator);
                            return;
                        }

                    }
                }
            }

            if(unblocking){

                // unblock
                StringBuilder paramBuilder = new StringBuilder();
                paramBuilder.append("<ub_profileId>"+target.getBookingId()+"</ub_profileId>");
                paramBuilder.append("<ub_name>"+target.getName()+"</ub_name>");

                // The room command goes out first, then the unblock request with flag false for
                // the same target, using ownerId.
                presenter.messageHandler.sendCommand(presenter.messageHandler.broadcastView.broadcast.getRoomId(), paramBuilder.toString(), 444);
                ProfileActions.instance.sendBlockRequest(ownerId, target.getBookingId(), false, new EffectsHelper(1));

            }else{
                // block
                BroadcastPanel.blockMember(presenter, ownerId, target);
            }
        }catch(Exception e){
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
