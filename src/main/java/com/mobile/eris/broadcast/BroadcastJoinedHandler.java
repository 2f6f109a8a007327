/*
 * Manages the extra camera streams of members who join a live video broadcast. It keeps the list
 * of joined broadcasts, gives each one a player view, and lays out one full-screen view plus small
 * windows at the right edge, each with a name label. Joins and leaves arrive through
 * onJoinBroadcastLive and doOnBroadcastingEnd; when these change joinedBroadcastList they call
 * showJoinedViews, which hides the player views, rebuilds joinedViewList for the current user's
 * role and passes it to displayJoinedViews. Touching a small window marks it full screen and
 * redraws the layout. Window size lives in static fields shared by all instances, while the window
 * top is recomputed from the layout on each display.
 */
package com.mobile.eris.broadcast;

import android.Manifest;
import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.alert.InfoDialog;
import com.mobile.eris.common.UserData;
import com.mobile.eris.misc.CommonUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.ScreenUtil;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.Broadcast;
import com.mobile.eris.model.BroadcastChat;
import com.mobile.eris.model.Person;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reads the main broadcast and the socket through broadcastViewHandler, and creates joined players
 * and the joiner's BroadcasterService through currentActivity.
 */
public class BroadcastJoinedHandler {

    // size and position of the joiner windows (size is recomputed from the screen width, top from the layout)
    static int JOINED_WIN_WIDTH = 120;
    /**
     * Width and height start in a 120:160 ratio and are dp values, since each use passes them
     * through ScreenUtil.getPixel. Because they are static, every instance sees what the last
     * constructor stored, and the next construction starts from those values.
     */
    static int JOINED_WIN_HEIGHT = 160;
    /**
     * Unlike the size fields this one holds pixels. displayJoinedViews sets it from the layout;
     * before that first happens, the starting 75 is used as is, for example by the small window
     * placed while joining.
     */
    static int JOINED_WIN_TOP = 75 ;
    /**
     * Right margin in dp, converted to pixels on each use.
     */
    static int JOINED_WIN_RIGHT = 5;

    LiveVideoBroadcastActivity currentActivity;
    BroadcastViewHandler broadcastViewHandler;

    /**
     * Joined broadcasts, oldest first. Entries are looked up by stream id, which
     * onJoinBroadcastLive sets equal to the profile id, and that method keeps at most two entries
     * and no duplicates.
     */
    List<Broadcast> joinedBroadcastList = new ArrayList<>();
    /**
     * Display plan built by showJoinedViews: the main broadcast first, then one entry per joiner.
     * It stays null until the first build, which the touch handler, displayJoinedViews and
     * getFullScreenView check for.
     */
    List<BroadcastJoinedView> joinedViewList = null;

    /**
     * A failure while sizing goes to ExceptionHandler, and the object keeps whatever window size
     * the static fields already held.
     */
    public BroadcastJoinedHandler(LiveVideoBroadcastActivity currentActivity, BroadcastViewHandler broadcastViewHandler) {
        try {
            this.currentActivity = currentActivity;
            this.broadcastViewHandler = broadcastViewHandler;

            // compute window width and height according to screen resolution
            setJoinerWindowSize();

        }catch(Exception e) {
            ExceptionHandler.getInstance().handle(e);
        }
    }

    /**
     * The width becomes the screen width divided by 3.2, converted by ScreenUtil.getDp, and the
     * height scales by the current ratio in integer math. With the starting 120x160 and a new
     * width of 150, the height is 160 * 150 / 120 = 200.
     */
    private void setJoinerWindowSize() {
        // get the current screen width
        Point size = ScreenUtil.getScreenSize(currentActivity);

        // define the width of the joiner window as a part of it, keeping the aspect ratio
        int joinerWidth = ScreenUtil.getDp(currentActivity, (int) Math.round(size.x / 3.2));
        // Multiplying before dividing limits integer rounding to the last step. The width field
        // must be written after this line, because this line still reads the old width.
        int joinerHeight = JOINED_WIN_HEIGHT * joinerWidth / JOINED_WIN_WIDTH;
        JOINED_WIN_WIDTH = joinerWidth;
        JOINED_WIN_HEIGHT = joinerHeight;

    }

    /**
     * Compares against the stream id of each entry; a null profileId throws NullPointerException
     * on the equals call.
     */
    public boolean memberIsJoinedBroadcaster(Long profileId) {
        for (Broadcast b : joinedBroadcastList) {
            if (profileId.equals(b.getStreamId())){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first matching entry, or null when the member has not joined.
     */
    private Broadcast getJoinedBroadcaster(Long profileId) {
        for (Broadcast b : joinedBroadcastList) {
            if (profileId.equals(b.getStreamId())){
                return b;
            }
        }
        return null;
    }

    /**
     * Removes every matching entry through the iterator, so the list can shrink while it is being
     * walked.
     */
    private void removeJoinedBroadcaster(Long profileId) {
        Iterator<Broadcast> iter = joinedBroadcastList.iterator();
        while(iter.hasNext()){
            Broadcast b  = iter.next();
            if (profileId.equals(b.getStreamId())) {
                iter.remove();
            }
        }
    }

    /**
     * Returns false when no main broadcast is loaded; otherwise compares the main broadcast's
     * stream id with the given id.
     */
    public boolean memberIsMainBroadcaster(Long profileId) {
        if (broadcastViewHandler.getBroadcast() != null && broadcastViewHandler.getBroadcast().getStreamId().equals(profileId))
            return true;
        else
            return false;
    }

    /*
    * The current user joins the live broadcast with camera and audio.
    * */
    public void doOnJoinBroadcastConfirmation(final Long profileId, final boolean hideCamera) throws Exception {
        // Camera and microphone for streaming plus storage access. The join flow runs only in the
        // granted callback, and a denial leaves the screen as it was.
        String[] permissions = new String[]{Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        currentActivity.requestPermission(permissions, new BaseActivity.IPermissionRequest() {
            @Override
            public void onPermissionGranted() {
                try {
                    // if the user is already a joiner with the camera shown, end that first
                    if (memberIsJoinedBroadcaster(UserData.getInstance().getUser().getId()) && currentActivity.findViewById(R.id.broadcast_surface_view).getVisibility() == View.VISIBLE) {
                        // Ending as restored removes the user's old entry, player and label before
                        // the new start. The restored flag keeps doOnBroadcastingEnd from treating
                        // the user as the main broadcaster and closing the activity.
                        doOnBroadcastingEnd(true, profileId, null);
                    }

                    BroadcasterService joinedBroadcaster;
                    // The service is created once and kept on the activity, so a later join reuses
                    // it; the button listener below also uses it.
                    if (currentActivity.getJoinedBroadcasterService() == null) {
                        joinedBroadcaster = new BroadcasterService();
                        currentActivity.setJoinedBroadcasterService(joinedBroadcaster);
                    } else {
                        joinedBroadcaster = currentActivity.getJoinedBroadcasterService();
                    }

                    // swap views: set the camera as full screen
                    displayMultiplePlayers(null, R.id.broadcast_surface_view, R.id.broadcast_player_view, true);

                    joinedBroadcaster.init(currentActivity, true, hideCamera);

                    // show the start broadcasting controls, hide the viewer controls
                    currentActivity.findViewById(R.id.stream_broadcast_layout).setVisibility(View.VISIBLE);
                    currentActivity.findViewById(R.id.broadcast_camera_button).setVisibility(View.VISIBLE);
                    currentActivity.findViewById(R.id.broadcast_top_info_layout).setVisibility(View.VISIBLE);

                    currentActivity.findViewById(R.id.broadcast_profile_layout).setVisibility(View.GONE);
                    currentActivity.findViewById(R.id.broadcast_bottom_layout).setVisibility(View.GONE);
                    currentActivity.findViewById(R.id.broadcast_topcounts_layout).setVisibility(View.GONE);
                    currentActivity.findViewById(R.id.broadcast_private_layout).setVisibility(View.GONE);

                    // The warning dialog is shown only when a main broadcast is loaded.
                    if(broadcastViewHandler.getBroadcast() != null){
                        InfoDialog.getInstance().showNudityStreamingWarningDialog();
                    }

                    Button btnToggle = (Button) currentActivity.findViewById(R.id.toggle_broadcasting);
                    // Only a wired headset counts; without one, a tooltip over the start button is
                    // shown for 7000 ms.
                    if (!isHeadsetOn()) {
                        CommonUtil.showToolTip(btnToggle, StringUtil.getString(R.string.broadcast_use_headset), Tooltip.Gravity.TOP, 7000);
                    }

                    // The stream starts only when this button is pressed. Recording starts, the
                    // socket is told about the camera only after the remote connection reports
                    // connected, and the user is added as a joiner at once.
                    btnToggle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                joinedBroadcaster.triggerStartRecording(new BroadcasterService.RemoteConnection() {
                                    @Override
                                    public void connected() {
                                        broadcastViewHandler.getBroadcastSocket().notifyJoinCameraOnLive(broadcastViewHandler.getBroadcast().getStreamId(), hideCamera);
                                    }
                                });
                                currentActivity.findViewById(R.id.stream_broadcast_layout).setVisibility(View.GONE);
                                currentActivity.findViewById(R.id.broadcast_top_info_layout).setVisibility(View.GONE);
                                currentActivity.findViewById(R.id.broadcast_profile_layout).setVisibility(View.VISIBLE);
                                currentActivity.findViewById(R.id.broadcast_bottom_layout).setVisibility(View.VISIBLE);
                                currentActivity.findViewById(R.id.broadcast_topcounts_layout).setVisibility(View.VISIBLE);

                                // This message carries the same fields as a remote join event, so
                                // the user's own join takes the same onJoinBroadcastLive path.
                                // Passing the user as the person skips building one from the
                                // message.
                                BroadcastChat msg = new BroadcastChat();
                                msg.setHideCamera(hideCamera);
                                msg.setProfileId(UserData.getInstance().getUser().getId());
                                msg.setName(UserData.getInstance().getUser().getName());
                                onJoinBroadcastLive(msg, UserData.getInstance().getUser());
                            } catch (Exception e) {
                                ExceptionHandler.getInstance().handle(e);
                            }
                        }
                    });

                    //Stop FaceMask when user joins a broadcast
                    currentActivity.getBroadcastViewHandler().stopFaceMasking(false);
                }catch(Exception e) {
                    ExceptionHandler.getInstance().handle(e);
                }
            }

            @Override
            public void onPermissionDenied() {
            }
        });
    }

    /**
     * Display the joined views on the right hand side.
     * Set the window size and position for the joined players.
     *
     * @param broadcast
     * @param view
     * @param viewPosition
     * @param repeatPlayer
     */
    private void displayViewSmallScreen(Broadcast broadcast, View view, int viewPosition, boolean repeatPlayer) {
        boolean isMainBroadcaster =  memberIsMainBroadcaster(UserData.getInstance().getUser().getId());
        boolean isBroadcaster = broadcast != null ? UserData.getInstance().getUser().getId().equals(broadcast.getProfileId()) : false;
        // True when the user neither runs the main broadcast nor owns this window, when there is
        // no broadcast, or when the window shows the main broadcast itself.
        // displayBroadcastJoinerInfo computes the same value, so each label lines up with its
        // window.
        boolean isMainViewer = !(isMainBroadcaster || isBroadcaster) || broadcast == null || broadcast.getProfileId().equals(broadcastViewHandler.getBroadcast().getProfileId());

        // compute the vertical position of the joiner (the row)
        int yGap = (!isMainViewer || memberIsJoinedBroadcaster(UserData.getInstance().getUser().getId()))? 36 : 12;
        // Width and height are dp values turned into pixels here; JOINED_WIN_TOP is already in
        // pixels.
        int width = ScreenUtil.getPixel(currentActivity, JOINED_WIN_WIDTH);
        int height = ScreenUtil.getPixel(currentActivity, JOINED_WIN_HEIGHT);
        int topY = JOINED_WIN_TOP;
        // Stacked layout: each position moves down by one window height plus the gap. With a 400
        // px window and a 36 px gap, position 0 sits at JOINED_WIN_TOP and position 1 at
        // JOINED_WIN_TOP + 436.
        if(repeatPlayer)
            topY += ((height + ScreenUtil.getPixel(currentActivity, yGap)) * viewPosition);

        // compute the horizontal position of the window according to the resolution
        int right = ScreenUtil.getPixel(currentActivity, JOINED_WIN_RIGHT);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.height = height;
        params.width = width;

        Point size = ScreenUtil.getScreenSize(currentActivity);
        // The left margin puts the window's right edge one right margin in from the screen edge.
        // On a 1080 px screen with a 300 px window and a 15 px margin, the left margin is 765.
        if (repeatPlayer)
            params.setMargins(size.x - width - right, topY, 0, 0);
        else {
            // further views - shift to the left
            int leftShift = (viewPosition * (width + ScreenUtil.getPixel(currentActivity, 16)));
            // Row layout: all windows share one top, and each position moves left by a window
            // width plus 16 dp. If 16 dp is 48 px, position 1 in the example above starts at 765 -
            // 348 = 417.
            params.setMargins(size.x - width - right - leftShift, topY, 0, 0);
        }
        // The parameters are set again so the new size and margins take effect. The view becomes
        // visible even if hideViewByMoving hid it earlier.
        view.setLayoutParams(params);
        view.setVisibility(View.VISIBLE);
        // show the small window over the main player
        setViewOrder(view, true, false);
    }

    /**
     * onTop matters only for a GLSurfaceView. toFront true raises the broadcast items layout above
     * a full-screen view; false raises the given view and then the joiner label layout, so the
     * labels stay above their small windows.
     */
    private void setViewOrder(View view, boolean onTop, boolean toFront) {
        // surface views need the media overlay flag to be drawn over another surface view
        if (view instanceof GLSurfaceView){
            ((GLSurfaceView)view).setZOrderMediaOverlay(onTop);
        }
        RelativeLayout playerView = (RelativeLayout)currentActivity.findViewById(R.id.live_video_view);
        View bottomLayout = currentActivity.findViewById(R.id.broadcast_items_layout);
        RelativeLayout joinerLayout = (RelativeLayout)currentActivity.findViewById(R.id.broadcast_join_player_layout);
        if (toFront){
            playerView.bringChildToFront(bottomLayout);
        }else {
            playerView.bringChildToFront(view);
            playerView.bringChildToFront(joinerLayout);
        }
        // bringChildToFront only changes the child order; the layout request makes the new order
        // show on screen.
        playerView.requestLayout();
    }

    /**
     * Fills the whole screen with zero margins; used for each view marked full screen.
     */
    private void displayViewFullScreen(View view) {
        Point size = ScreenUtil.getScreenSize(currentActivity);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.height = size.y;
        params.width = size.x;
        params.setMargins(0, 0, 0, 0);
        view.setLayoutParams(params);
        view.setVisibility(View.VISIBLE);
        // keep the broadcast items over the full screen view
        setViewOrder(view, false, true);
    }

    /**
     * Called from doOnJoinBroadcastConfirmation with a null broadcast, which makes
     * displayViewSmallScreen treat the small window as the main viewer's.
     */
    private void displayMultiplePlayers(Broadcast broadcast, int fullScreenViewId, int smallScreenViewId, boolean youAreJoiner) {
        // full screen view is the view with the int ID provided with fullScreenViewId
        View viewFullScreen = currentActivity.findViewById(fullScreenViewId);
        // small
        View viewSmallScreen = currentActivity.findViewById(smallScreenViewId);

        // swap the views to display
        displayViewFullScreen(viewFullScreen);
        // small screen element orientation at position 0
        displayViewSmallScreen(broadcast, viewSmallScreen, 0, true);

        // This overrides the visibility the two display helpers just set. For a joiner, either of
        // the two views that is a GLSurfaceView keeps its size and position but is not drawn.
        if(youAreJoiner && viewFullScreen instanceof GLSurfaceView) {
            viewFullScreen.setVisibility(View.GONE);
        }else{
            viewFullScreen.setVisibility(View.VISIBLE);
        }

        if(youAreJoiner && viewSmallScreen instanceof GLSurfaceView) {
            viewSmallScreen.setVisibility(View.GONE);
        }else{
            viewSmallScreen.setVisibility(View.VISIBLE);
        }
    }

    /*
    * Shrinks the view to 1x1 pixel and hides it.
    * */
    private void hideViewByMoving(View view){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.width = 1;
        params.height = 1;
        view.setLayoutParams(params);
        view.setVisibility(View.GONE);
    }

    /**
     * Works out whose stream ended, then removes that member's player, label and list entry and
     * redraws. A non-empty profileIdStr overrides the id found from profileId and is parsed with
     * Long.parseLong, so a non-numeric string throws out of this method.
     */
    public void doOnBroadcastingEnd(boolean restored, Long profileId, String profileIdStr) throws Exception {
        // the main broadcaster ended the broadcast (unless restored)
        boolean isMainBroadcaster = (memberIsMainBroadcaster(profileId) && !restored);
        Long mainBroadcasterProfileId = null;
        // When restored is true a join is being reset, so the main-broadcaster case is switched
        // off before this point.
        if(isMainBroadcaster){
            mainBroadcasterProfileId = profileId;
        }

        // A joined member also becomes the target. If profileId is neither main nor joined and no
        // string is given, the target stays null.
        boolean isBroadcaster = memberIsJoinedBroadcaster(profileId);
        if(isBroadcaster){
            mainBroadcasterProfileId = profileId;
        }

        // Read before the entry is removed below, so it tells whether the user was a joiner when
        // the event arrived.
        boolean mainIsJoinedBroadcaster = memberIsJoinedBroadcaster(UserData.getInstance().getUser().getId());

        if (!StringUtil.isEmpty(profileIdStr)){
            mainBroadcasterProfileId = Long.parseLong(profileIdStr);
        }

        // Example: restored is true, profileId belongs to the main broadcaster and is not joined,
        // and profileIdStr is null. Nothing sets the target, so the method returns without
        // changing the screen.
        if(mainBroadcasterProfileId == null){
            return;
        }

        // The main broadcast itself ended, so the whole activity closes and nothing else is
        // cleaned up here.
        if(isMainBroadcaster) {
            currentActivity.finish();
            return;
        }

        // the current user stops being a joiner: stop the joined broadcaster service
        if (mainIsJoinedBroadcaster && mainBroadcasterProfileId.equals(UserData.getInstance().getUser().getId())){
            if(currentActivity.getJoinedBroadcasterService() != null) {
                currentActivity.getJoinedBroadcasterService().onBroadcastJoinerStop();
            }
            // The camera button was shown in doOnJoinBroadcastConfirmation; hiding it here
            // reverses that.
            currentActivity.findViewById(R.id.broadcast_camera_button).setVisibility(View.GONE);
        }

        // finish the player of the removed joiner
        if (restored || isBroadcaster){
            // Runs only for restored or joined targets, so a target that comes only from
            // profileIdStr, with neither flag set, keeps its player.
            doFinishJoinedPlayer(mainBroadcasterProfileId);
        }

        // remove the joined broadcast info window
        removeProfileInfoView(mainBroadcasterProfileId);

        // remove the current joined player
        removeJoinedBroadcaster(mainBroadcasterProfileId);

        // shift on the right hand side and reorder the remaining views, if any
        showJoinedViews();
    }

    /**
     * Finishes the player of each planned view whose broadcast belongs to profileId.
     * joinedViewList must already be built by showJoinedViews, because a null list is not checked
     * here.
     */
    private void doFinishJoinedPlayer(Long profileId) {
        // finish the session of the view with the to-be-removed broadcaster
        for(BroadcastJoinedView view : joinedViewList) {
            if (profileId.equals(view.getBroadcast().getProfileId())){
                currentActivity.doFinishJoined(view.getViewId());
            }
        }
    }

    /**
     * Labels carry the tag "P" plus a profile id, set in displayBroadcastJoinerInfo; a null
     * profileId removes every label. Matches are collected first and removed afterwards, because
     * removing while walking child indexes would skip the child that moves into the freed index.
     */
    private void removeProfileInfoView(Long profileId) {
        // remove the identification of broadcasters
        RelativeLayout parentLayout = (RelativeLayout) currentActivity.findViewById(R.id.broadcast_join_player_layout);
        List<View> removableViews = new ArrayList<>();
        // traverse and find the views to remove
        for (int index=0; index < parentLayout.getChildCount(); index++){
            View thisView = parentLayout.getChildAt(index);
            if (thisView.getTag() != null && thisView.getTag().toString().startsWith("P")) {
                // The text after "P" is parsed as a long, so any child tagged with a leading P
                // must carry a number after it.
                Long thisProfileId = Long.parseLong(thisView.getTag().toString().substring(1));
                if (profileId == null || thisProfileId.equals(profileId)) {
                    removableViews.add(thisView);
                }
            }
        }
        // now remove
        if(removableViews.size() > 0){
            for (View view: removableViews){
                parentLayout.removeView(view);
            }
        }
    }

    /** Notifies that the joiner leaves the broadcast and removes the joiner's info view.
     * @param profileId of the joiner
     */
    private void finishJoinerSession(Long profileId) {
        // Only sends the leave notice and removes the label; callers remove the list entry
        // themselves, as onJoinBroadcastLive does for the oldest joiner. If the socket call fails,
        // the error goes to ExceptionHandler and the label is not removed.
        try {
            broadcastViewHandler.getBroadcastSocket().notifyJoinCameraLeaveBroadcasting(profileId);
            // remove the current profile info view
            removeProfileInfoView(profileId);
        }catch(Exception e) {
            ExceptionHandler.getInstance().handle(e);
        }
    }

    /**
     * Each call creates a new label and adds it to the joiner layout, which is why
     * displayJoinedViews clears all old labels first.
     */
    private void displayBroadcastJoinerInfo(final Broadcast broadcast, int viewPosition, boolean repeatPlayer) {
        // place the info of the joiner
        String displayName = broadcast.getPerson().getName();
        boolean isMainBroadcaster =  memberIsMainBroadcaster(UserData.getInstance().getUser().getId());
        boolean isBroadcaster = broadcast != null ? UserData.getInstance().getUser().getId().equals(broadcast.getProfileId()) : false;
        boolean isMainViewer = !(isMainBroadcaster || isBroadcaster) || broadcast == null || broadcast.getProfileId().equals(broadcastViewHandler.getBroadcast().getProfileId());

        // The same gap rule as in displayViewSmallScreen, written the other way round: 12 dp only
        // for a main viewer who is not a joiner, otherwise 36 dp.
        int yGap = (isMainViewer && !memberIsJoinedBroadcaster(UserData.getInstance().getUser().getId()))? 12 : 36;
        int width = ScreenUtil.getPixel(currentActivity, (int) JOINED_WIN_WIDTH);
        int height = ScreenUtil.getPixel(currentActivity, JOINED_WIN_HEIGHT);
        int topY = JOINED_WIN_TOP;
        if(repeatPlayer)
            topY += ((height + ScreenUtil.getPixel(currentActivity,  yGap)) * viewPosition);

        int right = ScreenUtil.getPixel(currentActivity, JOINED_WIN_RIGHT);

        LinearLayout settings = (LinearLayout) currentActivity.getViewFromLayout(R.layout.broadcast_joiner_info, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        Point size = ScreenUtil.getScreenSize(currentActivity);
        if(repeatPlayer) {
            // The label's top is the window's bottom minus 22 dp, so it covers the lower strip of
            // its window. With a window top of 300 px, a height of 400 px and 22 dp as 66 px, the
            // label starts at 634.
            params.setMargins(size.x - width - right, topY + height - ScreenUtil.getPixel(currentActivity, 22), 0, 0);
        }else{
            // further views - shift to the left
            int leftShift = (viewPosition * (width + ScreenUtil.getPixel(currentActivity, 16)));
            // Uses the same left shift as displayViewSmallScreen's row layout, so the label stays
            // under its window.
            params.setMargins(size.x - width - right - leftShift, topY + height - ScreenUtil.getPixel(currentActivity, 22), 0, 0);
        }
        settings.setLayoutParams(params);
        settings.setVisibility(View.VISIBLE);

        // set the text for the name/profile
        View profileNameView = settings.findViewById(R.id.broadcast_joiner_name);
        profileNameView.setVisibility(View.VISIBLE);
        TextView joinerName = (TextView) settings.findViewById(R.id.broadcast_joiner_name);
        // The name is shortened by StringUtil.cut with a limit of 12 before it is shown.
        joinerName.setText(StringUtil.cut(displayName, 12, true));

        // to profile info view
        joinerName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the profile from the Person stored on the entry: either the one passed to
                // onJoinBroadcastLive or one built there from the message.
                currentActivity.getBroadcastViewHandler().gotoMemberProfile(broadcast.getPerson());
            }
        });

        // the end stream button is only offered to the main broadcaster or the joiner itself
        if (isMainViewer) {
            settings.findViewById(R.id.broadcast_joiner_end_stream).setVisibility(View.GONE);
        }else{
            settings.findViewById(R.id.broadcast_joiner_end_stream).setVisibility(View.VISIBLE);
            // The button sends the leave notice for this joiner and drops its label; the list
            // entry and the player are not touched here.
            settings.findViewById(R.id.broadcast_joiner_end_stream).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishJoinerSession(broadcast.getProfileId());
                }
            });
        }

        // removeProfileInfoView matches labels by this tag.
        settings.setTag("P" + broadcast.getProfileId());
        RelativeLayout parentLayout = (RelativeLayout) currentActivity.findViewById(R.id.broadcast_join_player_layout);
        parentLayout.addView(settings);
    }

    /**
     * Setting the listener replaces any earlier one, so repeated displays do not stack listeners.
     * The listener runs for every touch event, but only the first changes anything; after that the
     * view is already full screen and nothing new is marked.
     */
    private void clickOnJoiner(final int viewId) {
        currentActivity.findViewById(viewId).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (joinedViewList == null){
                    return false;
                }
                // make the touched small view the full screen one
                boolean consumed = false;
                for(BroadcastJoinedView view : joinedViewList) {
                    if(view.getViewId() == viewId && !view.isFullScreen()){
                        view.setFullScreen(true);
                        consumed = true;
                    }
                }

                // The touched view is now full screen, and every entry with a different view id,
                // including the main broadcast, becomes small and is placed in list order.
                if (consumed){
                    for(BroadcastJoinedView view : joinedViewList) {
                        if (view.getViewId() != viewId) {
                            view.setFullScreen(false);
                        }
                    }

                    // shift on the right hand side and reorder the views
                    new Handler().postDelayed(new Runnable() {
                  @Override
                  public void run() {
                      // Runs 100 ms later on a Handler created on the touching thread, so the
                      // redraw happens after this touch event has been handled.
                      displayJoinedViews(true);
                  }
                }, 100);
                }

                // Returning false leaves the event unconsumed, so the view's other touch handling
                // still runs.
                return false;
            }
        });
    }

    /** When a new member connects while the current user is broadcasting as a joiner,
     *  notify that member about the joiner's camera.
     *
     * @param message the broadcast chat message of the connected member
     */
    public void doOnNewMemberConnected(BroadcastChat message) {
        // Only a joiner who is already recording answers, so a member who connects later is told
        // about the camera, with the hide flag taken from the user's own entry.
        if (memberIsJoinedBroadcaster(UserData.getInstance().getUser().getId())) {
            BroadcasterService joinerBroadcaster = currentActivity.getJoinedBroadcasterService();
            if (joinerBroadcaster != null && joinerBroadcaster.isRecording()) {
                // select the joined broadcast of the current user
                Broadcast joinedBroadcaster = getJoinedBroadcaster(UserData.getInstance().getUser().getId());

                if (joinedBroadcaster != null) {
                    broadcastViewHandler.getBroadcastSocket().notifyJoinCameraOnLive(message.getProfileId(), joinedBroadcaster.isHideCamera());
                }
            }
        }
    }

    /**
     * Finds a joiner view id that is not used by any joined broadcast yet.
     * @param defaultViewId the index of the view id used when none is free
     * @return the view id
     */
    private int findRightViewId(int defaultViewId) {
        // Checks the two joiner view ids in order and returns the first one no entry holds. If the
        // list is empty or both ids are taken, it falls back to viewIds[defaultViewId], so
        // defaultViewId must be 0 or 1. Example: with one entry on view2 and a new entry still at
        // -1, view1 is free and is returned.
        int[] viewIds = new int[]{R.id.broadcast_player_join_view1, R.id.broadcast_player_join_view2};
        if (joinedBroadcastList != null && joinedBroadcastList.size() > 0) {
            for (int i=0; i < viewIds.length; i++){
                boolean isFree = true;
                // check whether the view id is already used
                for (Broadcast b: joinedBroadcastList) {
                    if (viewIds[i] == b.getJoinerViewId()) {
                        isFree = false;
                    }
                }
                if (isFree) {
                    return viewIds[i];
                }
            }
        }
        return viewIds[defaultViewId];
    }

    /**
     * Only a wired headset is checked; any other audio output returns false.
     */
    public boolean isHeadsetOn(){
        AudioManager am = (AudioManager)currentActivity.getSystemService(Context.AUDIO_SERVICE);
        if (am.isWiredHeadsetOn()){
            return true;
        }
        return false;
    }

    /*
    * A member joined the live broadcast with the camera; add it to the joined broadcasts and display it.
    * */
    public void onJoinBroadcastLive(BroadcastChat message, Person person) throws Exception {
        //Stop FaceMask when user joins a broadcast
        currentActivity.getBroadcastViewHandler().stopFaceMasking(false);

        // When a joiner arrives, the main broadcaster gets a toast asking for a headset.
        if (memberIsMainBroadcaster(UserData.getInstance().getUser().getId())){
            if (!isHeadsetOn()) {
                currentActivity.showToast(R.string.broadcast_use_headset);
            }
        }

        // if the broadcaster has already been set as joiner, end that first
        if (memberIsJoinedBroadcaster(message.getProfileId()) && currentActivity.findViewById(R.id.broadcast_surface_view).getVisibility() == View.VISIBLE) {
            // A member who is already joined while the surface view shows is first ended as
            // restored. That finishes its player, label and entry, so the new entry starts clean.
            doOnBroadcastingEnd(true, message.getProfileId(), null);
        }

        // The profile id doubles as the stream id, which memberIsJoinedBroadcaster and the other
        // lookups compare against.
        Broadcast joinerView = new Broadcast();
        joinerView.setProfileId(message.getProfileId());
        joinerView.setStreamId(message.getProfileId());
        joinerView.setHideCamera(message.isHideCamera());
        // Without a Person, the fields come from the message. Age is parsed only when present, and
        // a non-numeric age throws out of this method.
        if (person == null) {
            person = new Person();

            person.setId(message.getProfileId());
            person.setName(message.getName());
            if (!StringUtil.isEmpty(message.getAge())) {
                person.setAge(Integer.parseInt(message.getAge()));
            }
            person.setCountryCode(message.getCountryCode());
            person.setCity(message.getCity());
        }
        joinerView.setPerson(person);
        // Removing before adding keeps each member in the list once and moves a rejoining member
        // to the end as the newest.
        removeJoinedBroadcaster(message.getProfileId());
        joinedBroadcastList.add(joinerView);

        // keep at most two joiners: finish the oldest one
        if(joinedBroadcastList.size() > 2) {
            // Only the leave notice and label removal run for the dropped joiner; its player is
            // not finished here.
            finishJoinerSession(joinedBroadcastList.get(0).getProfileId());
            joinedBroadcastList.remove(0);
        }

        // At size one index 0, and at size two index 1, is always the entry just added, so only
        // the new entry can get a player, and never the user's own entry, which showJoinedViews
        // places in the surface view. Example: [A on view1, B on view2] plus C gives [A, B, C]; A
        // is dropped, leaving [B, C], and C gets view1 because only B holds view2.
        if(joinedBroadcastList.size() == 1 && joinedBroadcastList.get(0).getJoinerViewId() == -1 && !UserData.getInstance().getUser().getId().equals(joinedBroadcastList.get(0).getProfileId())) {
            joinerView.setJoinerViewId(findRightViewId(0));
            currentActivity.initJoinedPlayer(joinerView.getJoinerViewId(), String.valueOf(message.getProfileId()), message.isHideCamera());
        }

        if(joinedBroadcastList.size() == 2 && joinedBroadcastList.get(1).getJoinerViewId() == -1 && !UserData.getInstance().getUser().getId().equals(joinedBroadcastList.get(1).getProfileId())) {
            joinerView.setJoinerViewId(findRightViewId(1));
            currentActivity.initJoinedPlayer(joinerView.getJoinerViewId(), String.valueOf(message.getProfileId()), message.isHideCamera());
        }

        // shift on the right hand side
        showJoinedViews();
    }

    /**
     * A joiner view id the broadcast already holds (anything but -1) wins over the suggested
     * viewId; otherwise the suggested id is used, as for the user's own entry.
     */
    private BroadcastJoinedView getJoinedView(Broadcast broadcast, int viewId, boolean fullScreen) {
        BroadcastJoinedView view = new BroadcastJoinedView();
        view.setBroadcast(broadcast);
        if (broadcast.getJoinerViewId() != -1){
            view.setViewId(broadcast.getJoinerViewId());
        }else
            view.setViewId(viewId);
        view.setFullScreen(fullScreen);

        return view;
    }

    /**
     * True when more than one of the four player views is visible; hidden or removed views do not
     * count.
     */
    public boolean isJoinerDisplaying() {
        View broadcastPlayerView = currentActivity.findViewById(R.id.broadcast_player_view);
        View broadcastSurfaceView = currentActivity.findViewById(R.id.broadcast_surface_view);
        View broadcastJoinedView1 = currentActivity.findViewById(R.id.broadcast_player_join_view1);
        View broadcastJoinedView2 = currentActivity.findViewById(R.id.broadcast_player_join_view2);
        int countDisplays = 0;
        if (broadcastPlayerView.getVisibility() == View.VISIBLE) {
            countDisplays++;
        }
        if (broadcastSurfaceView.getVisibility() == View.VISIBLE) {
            countDisplays++;
        }
        if (broadcastJoinedView1.getVisibility() == View.VISIBLE) {
            countDisplays++;
        }
        if (broadcastJoinedView2.getVisibility() == View.VISIBLE) {
            countDisplays++;
        }

        if (countDisplays > 1) {
            return true;
        }else
            return false;
    }

    /**
     * Hides the views this role may use for joiners and leaves the role's main view alone: the
     * main broadcaster keeps the surface view, everyone else keeps the player view. Hidden views
     * shrink to 1x1, and the display helpers restore the size of the views they show.
     */
    private void resetViews() {
        // clear the previous display
        boolean isMainBroadcaster = memberIsMainBroadcaster(UserData.getInstance().getUser().getId());
        View broadcastPlayerView = currentActivity.findViewById(R.id.broadcast_player_view);
        View broadcastSurfaceView = currentActivity.findViewById(R.id.broadcast_surface_view);
        View broadcastJoinedView1 = currentActivity.findViewById(R.id.broadcast_player_join_view1);
        View broadcastJoinedView2 = currentActivity.findViewById(R.id.broadcast_player_join_view2);

        if (isMainBroadcaster) {
            broadcastPlayerView.setVisibility(View.GONE);
            hideViewByMoving(broadcastPlayerView);

            broadcastJoinedView1.setVisibility(View.GONE);
            hideViewByMoving(broadcastJoinedView1);

            broadcastJoinedView2.setVisibility(View.GONE);
            hideViewByMoving(broadcastJoinedView2);
        } else {
            broadcastSurfaceView.setVisibility(View.GONE);
            hideViewByMoving(broadcastSurfaceView);

            broadcastJoinedView1.setVisibility(View.GONE);
            hideViewByMoving(broadcastJoinedView1);

            broadcastJoinedView2.setVisibility(View.GONE);
            hideViewByMoving(broadcastJoinedView2);
        }
    }

    /** Rebuilds the list of displayed views (main broadcast full screen, joiners small) and displays them.
     */
    private void showJoinedViews() {
        // Each rebuild starts from hidden views, so views dropped from the plan stay hidden.
        resetViews();
        boolean isMainBroadcaster = memberIsMainBroadcaster(UserData.getInstance().getUser().getId());
        // The main-broadcaster check comes first, so a main broadcaster is never laid out as a
        // joiner.
        boolean isBroadcaster = memberIsJoinedBroadcaster(UserData.getInstance().getUser().getId());

        // recompute the view ID as per the view
        joinedViewList = new ArrayList<>();
        // Main broadcaster: own surface view full screen, joiners in view1 and view2.
        if(isMainBroadcaster){
            // main broadcaster view
            joinedViewList.add(getJoinedView(broadcastViewHandler.getBroadcast(), R.id.broadcast_surface_view, true));
            // joiner 1 view
            if (joinedBroadcastList.size() > 0) {
                joinedViewList.add(getJoinedView(joinedBroadcastList.get(0), R.id.broadcast_player_join_view1, false));
            }
            // joiner 2 view
            if (joinedBroadcastList.size() > 1) {
                joinedViewList.add(getJoinedView(joinedBroadcastList.get(1), R.id.broadcast_player_join_view2, false));
            }
        }else if (isBroadcaster){
            // main broadcaster view
            joinedViewList.add(getJoinedView(broadcastViewHandler.getBroadcast(), R.id.broadcast_player_view, true));

            // joiner 1 view
            if (joinedBroadcastList.size() > 0) {
                // A joining user sees their own entry in the surface view. Any other joiner is
                // offered view1 here, but getJoinedView keeps a view id the entry already holds,
                // such as view2.
                if(UserData.getInstance().getUser().getId().equals(joinedBroadcastList.get(0).getProfileId())) {
                    joinedViewList.add(getJoinedView(joinedBroadcastList.get(0), R.id.broadcast_surface_view, false));
                }else{
                    joinedViewList.add(getJoinedView(joinedBroadcastList.get(0), R.id.broadcast_player_join_view1, false));
                }
            }
            // joiner 2 view
            if (joinedBroadcastList.size() > 1) {
                if(UserData.getInstance().getUser().getId().equals(joinedBroadcastList.get(1).getProfileId())) {
                    joinedViewList.add(getJoinedView(joinedBroadcastList.get(1), R.id.broadcast_surface_view, false));
                }else{
                    joinedViewList.add(getJoinedView(joinedBroadcastList.get(1), R.id.broadcast_player_join_view1, false));
                }
            }
        }else{ // the user is a viewer
            // main broadcaster view
            joinedViewList.add(getJoinedView(broadcastViewHandler.getBroadcast(), R.id.broadcast_player_view, true));
            // joiner 1 view
            if (joinedBroadcastList.size() > 0) {
                joinedViewList.add(getJoinedView(joinedBroadcastList.get(0), R.id.broadcast_player_join_view1, false));
            }
            // joiner 2 view
            if (joinedBroadcastList.size() > 1) {
                joinedViewList.add(getJoinedView(joinedBroadcastList.get(1), R.id.broadcast_player_join_view2, false));
            }
        }

        // true stacks the small windows vertically.
        displayJoinedViews(true);
    }

    public void alignDisplayOnKeyboardChange(boolean repeatPlayer) {
        // redisplay the views when the keyboard is toggled and there are joiners
        if (joinedViewList != null && joinedViewList.size() > 2) {
            // Only a full plan, the main broadcast plus two joiners, is redrawn; the caller
            // chooses the stacked (true) or row (false) layout.
            displayJoinedViews(repeatPlayer);
        }
    }

    /**
     * Shows the full-screen entries first and the small ones after, so the setViewOrder calls for
     * the small windows and labels come last and leave them on top.
     */
    public void displayJoinedViews(boolean repeatPlayer) {
        if(joinedViewList != null) {
            View topInfoLayout = (View) currentActivity.findViewById(R.id.broadcast_topright_layout);
            int statusBarHeight = ScreenUtil.getStatusBarHeight(currentActivity);
            // The top, in pixels, is the bottom of the top-right info layout plus the status bar
            // height and 8 dp. With a top of 20, a height of 100, a status bar of 60 and 8 dp as
            // 24 px, the result is 204.
            JOINED_WIN_TOP = topInfoLayout.getTop() + topInfoLayout.getHeight() + statusBarHeight + ScreenUtil.getPixel(currentActivity, 8);
            if (broadcastViewHandler.isBroadcaster() && broadcastViewHandler.getBroadcast() != null && broadcastViewHandler.getBroadcast().getGroup() != null && broadcastViewHandler.getBroadcast().getGroup().getId() != null) {
                // group broadcasts: place the joiners further down
                JOINED_WIN_TOP += ScreenUtil.getPixel(currentActivity, 30);
            }

            // remove the sign which was over the views
            removeProfileInfoView(null);

            // first select the full screen view and display it
            int viewPosition = 0;
            for (BroadcastJoinedView view : joinedViewList) {
                if (view.isFullScreen()) {
                    // change the view as full screen and display it
                    View viewFullScreen = currentActivity.findViewById(view.getViewId());
                    displayViewFullScreen(viewFullScreen);
                    // The full-screen view loses its touch listener, so touching it does not start
                    // another swap; clickOnJoiner sets one again if the view later becomes small.
                    viewFullScreen.setOnTouchListener(null);
                }
            }
            // then display the small screens
            for (BroadcastJoinedView view : joinedViewList) {
                // viewPosition counts small views only, so the first small window is at position 0
                // whatever its index in the list.
                if (!view.isFullScreen()) {
                    // display the small screen on the right hand side
                    displayViewSmallScreen(view.getBroadcast(), currentActivity.findViewById(view.getViewId()), viewPosition, repeatPlayer);

                    // A joiner with a hidden camera still gets a slot and a label, but the window
                    // shrinks away right after it is placed.
                    if(view.getBroadcast().isHideCamera()) {
                        hideViewByMoving(currentActivity.findViewById(view.getViewId()));
                    }
                    // place the info of the joiner
                    displayBroadcastJoinerInfo(view.getBroadcast(), viewPosition, repeatPlayer);
                    // select full screen on a joined broadcaster
                    clickOnJoiner(view.getViewId());

                    viewPosition++;
                }
            }
        }
    }

    /**
     * Returns the view of the first full-screen entry, or null before the first build or when no
     * entry is marked full screen.
     */
    public View getFullScreenView() {
        if(joinedViewList != null) {
            for (BroadcastJoinedView view : joinedViewList) {
                if (view.isFullScreen()) {
                    return currentActivity.findViewById(view.getViewId());
                }
            }
        }
        return null;
    }
}
