/*
 * Runs one of two UI jobs on a BroadcastPanel, chosen by mode. Mode 0 spins the panel's avatar
 * view once. Any other mode sizes and places the mirror card at the bottom-right of the parent,
 * then shows either the host label or the first player slot's stream in it. The layout job reads
 * sizes, the activity and the player view from the panel's layoutState, and asks the broadcast
 * controller whether the current user is the host. Failures in either job go to CrashReporter
 * instead of leaving run().
 */
package app.broadcast;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import app.broadcast.conference.ConferenceManager;
import app.broadcast.conference.ParticipantView;
import app.ui.TouchDispatcher;
import app.util.CallbackTask;
import app.util.CrashReporter;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;

import java.util.ArrayList;

/**
 * Either rotates the avatar view once or lays out the mirror player card.
 */
public final class BroadcastViewUpdater implements Runnable {

    /**
     * Panel whose avatarView and layoutState the two jobs read.
     */
    public final BroadcastPanel owner;

    /**
     * 0 selects the avatar rotation; every other value selects the mirror layout.
     */
    public final int mode;

    public BroadcastViewUpdater(BroadcastPanel owner, int mode)
    {
        this.mode=mode;
        this.owner = owner;
    }

    @Override
    public void run()
    {
        switch (mode) {
            case 0: rotateAvatar();      break;
            default: syncMirrorState();  break;
        }
    }

    private void rotateAvatar()
    {
        try
        {
            // The pivot is at 0.5 of the view's own width and height, so the avatar turns 360
            // degrees about its centre. With repeat count 0 and a 500 ms duration it plays one
            // turn at constant speed.
            RotateAnimation rotate =
                    new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setInterpolator(new LinearInterpolator());
            rotate.setRepeatCount(0);
            rotate.setDuration(500);
            owner.avatarView.startAnimation(rotate);
        }
        catch (Exception e)
        {
            CrashReporter.reportSafely(e, true);
        }
    }

    private void syncMirrorState()
    {
        // This local name hides the owner field, so from here on owner means the panel's layout
        // state, not the panel.
        BroadcastLayoutState owner = this.owner.layoutState;
        int parentWidth = owner.parentWidth;
        AppCompatActivity activity = owner.activity;
        LiveVideoBroadcastActivity broadcastActivity = owner.broadcastActivity;
        try
        {
            ArrayList playerSlots = broadcastActivity.playerSlots;
            RelativeLayout mirrorViewParent = null;
            LiveStreamPlayer newPlayer = null;
            int playerSlotsCount = playerSlots.size();
            // Only the first slot is used. With no slots newPlayer stays null, and for a non-host
            // the card is neither laid out nor shown.
            if (playerSlotsCount > 0)
            {
                newPlayer = (LiveStreamPlayer) playerSlots.get(0);
            }
            boolean isBroadcaster = broadcastActivity.broadcastController.isHost();
            // The card is set up for the host, or for a viewer whose first slot has an active
            // slot. So in the non-host branch below, newPlayer and newPlayer.activeSlot are never
            // null.
            if ((newPlayer != null && newPlayer.activeSlot != null) || isBroadcaster)
            {
                mirrorViewParent = activity.findViewById(R.id.broadcast_player_mirror_view_parent);

                CardView mirrorCard = activity.findViewById(R.id.broadcast_player_mirror_view_wrapper);
                View streamPlayerView = owner.getPlayerView();
                TextView broadcastLabel = activity.findViewById(R.id.broadcast_broadcaster_mirror_view);

                // The card is a third of the parent width at a 2:3 ratio, anchored to the bottom
                // edge and inset by margin from the right. Example: parentWidth 900, parentHeight
                // 1600 and margin 20 give width 300, height 450, topMargin 1150 and leftMargin
                // 580.
                int width = parentWidth / 3;
                int height = (int)Math.round(width * 1.5d);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mirrorCard.getLayoutParams();
                params.topMargin = owner.parentHeight - height;
                params.leftMargin =  parentWidth - width - owner.margin;
                params.width = width;
                params.height = height;
                mirrorCard.setLayoutParams(params);
                mirrorCard.setOnTouchListener(new TouchDispatcher(owner, 9));

                // The host sees only the label, with the player view hidden; a viewer gets the
                // player view and the label is hidden.
                if (isBroadcaster)
                {
                    broadcastLabel.setVisibility(View.VISIBLE);
                    if (streamPlayerView != null)
                    {
                        streamPlayerView.setVisibility(View.GONE);
                    }
                }
                else
                {
                    if (streamPlayerView != null)
                    {
                        streamPlayerView.setVisibility(View.VISIBLE);
                    }
                    // Outside RTMP mode the main player view is unbound from its player. With
                    // conferencing on, so is the player view in the participant's seat. Only then
                    // is the stream attached to streamPlayerView.
                    if (!broadcastActivity.isRtmpMode)
                    {
                        StyledPlayerView webrtc = broadcastActivity.findViewById(R.id.broadcast_player_view);
                        webrtc.setPlayer(null);

                        if (broadcastActivity.broadcastController.getRequestManager().conferenceEnabled)
                        {
                            ConferenceManager cm = broadcastActivity.broadcastController.getRequestManager();
                            // The seat is looked up by the active slot's profile id; a missing
                            // seat or an empty video frame leaves nothing to unbind.
                            ParticipantView pv = cm.seatsAdapter.getItem(newPlayer.activeSlot.model.getProfileId());

                            View seatPlayer = null;
                            if (pv != null)
                            {
                                seatPlayer = pv.videoFrame.getChildAt(0);
                            }
                            if (seatPlayer != null)
                            {
                                ((StyledPlayerView)seatPlayer).setPlayer(null);
                            }
                        }
                    }

                    newPlayer.attachView(streamPlayerView);

                    broadcastLabel.setVisibility(View.GONE);
                }

                owner.showMirrorImage(true, isBroadcaster);
            }

            // Runs whether or not the card was set up; the mirror parent is made visible only when
            // the branch above looked it up.
            CallbackTask.getInstance().restartActivity(broadcastActivity, MainActivity.class);
            if (mirrorViewParent != null)
            {
                mirrorViewParent.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e)
        {
            CrashReporter.reportSafely(e, true);
        }
    }
}
