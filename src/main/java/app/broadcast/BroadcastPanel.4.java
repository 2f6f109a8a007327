package app.broadcast;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;

import app.base2.SessionState;
import app.base2.SwipeGestureDetector;
import app.broadcast.conference.ConferenceGridController;
import app.broadcast.conference.ConferenceManager;
import app.media.MediaHelper;
import app.recording.CallRecorder;
import app.request.GroupRequestManager;
import app.request.RequestSession;
import app.settings.UserSettings;
import app.task.GroupTask;
import app.ui.BroadcastViewState;
import app.ui.ChatTranslatorPanel;
import app.ui.ChatWindow;
import app.ui.TranslatorController;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.ConsumingClickListener;
import app.util.CrashReporter;
import app.util.DataCacheManager;
import app.util.DeviceInfo2;
import app.util.IdGenerator;
import app.util.ViewHelper;
import app.widget.PopupClickListener;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.ImageLoader;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.FilterDialog;
import com.mobile.eris.drawing.PaintView;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.ChatMessage2;
import com.mobile.eris.model.Participant;
import com.mobile.eris.model.RoomHost;
import com.mobile.eris.model.RoomInfo;
import drawing.DrawingController;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Presenter for the live broadcast screen. Setup and message handlers catch their own exceptions
 * and report them through CrashReporter rather than throwing, so a failed step leaves the screen
 * partly set up instead of closing it.
 */
public final class BroadcastPanel extends BaseChatPresenter {
    /**
     * Static, so the value is shared by every instance of the panel.
     */
    public static int activeIndex = -1;
    public int blockTimeIndex;
    public boolean toolsEnabled;
    public RequestSession requestSession;
    public ImageView emoticonButton;
    public ImageView avatarView;
    public LiveBroadcastController broadcastPlayer;
    public MediaHelper mediaHelper;
    public CallRecorder callRecorder;
    public BroadcastOverlay overlay;
    public BattleController battleController;
    public boolean sendMessageClosed;
    /**
     * handleBackPress casts each entry to FilterDialog, so only FilterDialog instances should be
     * added here.
     */
    public ArrayList openDialogs;
    public int mode;
    public Long groupId;
    public PopupMenu popupMenu;
    public ChatTranslatorPanel chatPanel;
    public RouletteDialog rouletteDialog;
    public GestureDetector gestureDetector;
    public CountryFilterController countryFilter;
    public Booking blockTarget;
    public ChatWindow chatList;
    public boolean coinSpendEnabled;

    public final void setupProfileMenu(View view, Booking booking, boolean isAdmin) {
        try {
            View menuIcon = view.findViewById(R.id.broadcast_profile_menu_icon);
            SessionState session = SessionState.DEFAULT;
            // Moderator-only items are shown only when the account role is exactly "L".
            boolean isModerator = "L".equals(session.account.getRole());
            // Depends on the broadcast's own group (the participant field), not on the booked
            // profile. The current user must be host and must not be the booked user, so a host
            // never gets "remove" on their own profile.
            boolean canRemoveFromGroup = participant.getGroup() != null && participant.getGroup().getMembers() != null
                    && isHost() && !session.account.getId().equals(booking.getId());
            menuIcon.setVisibility(View.VISIBLE);
            PopupMenu menu = ViewHelper.createPopupMenu(this.activity, menuIcon);
            menu.inflate(R.menu.broadcast_profile_menu);
            MenuItem removeFromGroupItem = menu.getMenu().findItem(R.id.profile_menu_report_removefromgroup);
            MenuItem topDiamondsItem = menu.getMenu().findItem(R.id.profile_menu_top_diamonds);
            MenuItem topGamersItem = menu.getMenu().findItem(R.id.profile_menu_top_gamers);
            MenuItem groupsItem = menu.getMenu().findItem(R.id.profile_menu_groups);
            MenuItem terminateLiveItem = menu.getMenu().findItem(R.id.profile_menu_report_terminatelive);
            MenuItem warnLiveItem = menu.getMenu().findItem(R.id.profile_menu_report_warnlive);
            MenuItem suspendItem = menu.getMenu().findItem(R.id.profile_menu_report_suspend);
            MenuItem deleteItem = menu.getMenu().findItem(R.id.profile_menu_report_delete);
            // Icons are set only when the menu is a MenuBuilder, because only that type can show
            // optional icons. On any other menu the items keep working without icons.
            if (menu.getMenu() instanceof MenuBuilder) {
                ((MenuBuilder) menu.getMenu()).setOptionalIconsVisible(true);
                int iconSize = AppUtils.dpToPx(this.activity, 8);
                Context context = this.activity;
                Drawable diamondIcon = context.getDrawable(R.drawable.icon_diamond_blue);
                topDiamondsItem.setIcon(ImageLoader.getInstance().scaleIcon(context, iconSize, diamondIcon));
                Context context1 = this.activity;
                Drawable gamesIcon = context1.getDrawable(R.drawable.icon_games);
                topGamersItem.setIcon(ImageLoader.getInstance().scaleIcon(context1, iconSize, gamesIcon));
                Context context2 = this.activity;
                Drawable groupIcon = context2.getDrawable(R.drawable.icon_group_people);
                groupsItem.setIcon(ImageLoader.getInstance().scaleIcon(context2, iconSize, groupIcon));
                if (canRemoveFromGroup) {
                    Context context3 = this.activity;
                    Drawable memberIcon = context3.getDrawable(R.drawable.icon_group_member);
                    removeFromGroupItem.setIcon(ImageLoader.getInstance().scaleIcon(context3, iconSize, memberIcon));
                }
            }
            // Every optional item is hidden first and then re-shown by role, so the final state
            // does not depend on what the menu resource declares. Keep the hide block ahead of the
            // role checks.
            removeFromGroupItem.setVisible(false);
            terminateLiveItem.setVisible(false);
            warnLiveItem.setVisible(false);
            suspendItem.setVisible(false);
            deleteItem.setVisible(false);
            topDiamondsItem.setVisible(true);
            topGamersItem.setVisible(true);
            groupsItem.setVisible(true);
            if (canRemoveFromGroup) {
                removeFromGroupItem.setVisible(true);
            }
            if (isModerator) {
                warnLiveItem.setVisible(true);
                terminateLiveItem.setVisible(true);
                terminateLiveItem.setTitle(AppUtils.decodeString("MkZL6OLZeQl0Jz2D+NjWbHg6xy9rIREe"));
                suspendItem.setVisible(true);
                suspendItem.setTitle(AppUtils.decodeString("iXtkHA/mbr4="));
                deleteItem.setVisible(true);
                deleteItem.setTitle(AppUtils.decodeString("N70K/WIxL2w1fvNzNDZuinwPjP9lFTlu"));
            }
            menu.setOnMenuItemClickListener(new ProfileMenuItemListener(this, isAdmin, booking));
            menuIcon.setOnClickListener(new PopupClickListener(menu, 12));
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    public final void setEmptyScreenVisible(boolean show) {
        try {
            // While a conference is active, only the show path runs, so the empty screen is never
            // hidden here during a conference.
            if (!((ConferenceManager) getRequestManager()).active || show) {
                RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.broadcast_emptyscreen_layout);
                View playerView = activity.findViewById(R.id.broadcast_player_view);
                View surfaceView = activity.findViewById(R.id.broadcast_surface_view);
                layout.removeAllViews();
                if (show) {
                    addEmptyScreen(layout);
                    // Viewers toggle the player view and return. Only the host reaches the surface
                    // view, which may be absent from the layout.
                    if (!isHost()) {
                        playerView.setVisibility(View.GONE);
                        return;
                    }
                    if (surfaceView != null) {
                        surfaceView.setVisibility(View.GONE);
                    }
                } else {
                    if (!isHost()) {
                        playerView.setVisibility(View.VISIBLE);
                        return;
                    }
                    if (surfaceView != null) {
                        surfaceView.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * The controller is created once and reused. The click listener and the label are reapplied on
     * every call.
     */
    public final void setupCountryFilter() {
        if (this.countryFilter == null) {
            LiveVideoBroadcastActivity activity = this.activity;
            CountryFilterController controller = new CountryFilterController();
            controller.filterDialog = null;
            controller.activity = activity;
            controller.settings = (UserSettings) ((MainActivity) CallbackTask.getInstance().activity).appState.userSettings;
            this.countryFilter = controller;
        }

        CountryFilterController ctrl = this.countryFilter;
        View row = ctrl.activity.findViewById(R.id.broadcast_country_filter_wrapper);
        row.setOnClickListener(new FilterDialogClickListener(ctrl));
        updateCountryFilterLabel();
    }

    /**
     * The tag marks which mode the button is in ("send" or "emoticon"), so click handlers can tell
     * them apart. In emoticon mode, the keyboard icon is used while the view-state panel is
     * visible.
     */
    public final void updateEmoticonButton(ImageView sendBtn, ImageView showLove, boolean sendMode) {
        if (sendMode) {
            sendBtn.setImageDrawable(activity.getDrawable(R.drawable.icon_send_live_msg));
            sendBtn.setTag("send");
            setFavoriteIcon(showLove, true, coinSpendEnabled);
            emoticonButton.setVisibility(View.GONE);
        } else {
            BroadcastViewState bvs = getSessionHelper().viewState;
            if (bvs != null && bvs.panelView.getVisibility() == View.VISIBLE) {
                sendBtn.setImageDrawable(activity.getDrawable(R.drawable.icon_keyboard));
            } else {
                sendBtn.setImageDrawable(activity.getDrawable(R.drawable.icon_emotion));
            }
            sendBtn.setTag("emoticon");
            setFavoriteIcon(showLove, false, coinSpendEnabled);
            // The emoticon button is shown only when Google Play is available.
            if (DeviceInfo2.isGooglePlayAvailable()) {
                emoticonButton.setVisibility(View.VISIBLE);
            } else {
                emoticonButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears only while the paint view is visible and has a controller.
     */
    public final void clearDrawing() {
        PaintView pv = (PaintView) activity.findViewById(R.id.broadcast_paintview);
        if (pv.getVisibility() == View.VISIBLE) {
            DrawingController drawingController = pv.drawingController;
            if (drawingController != null) {
                drawingController.clear();
            }
        }
    }

    /**
     * Incoming media is ignored once the broadcast is closed. Media is treated as video only when
     * the type is exactly "BVM".
     */
    public final void processBroadcastMessage(ChatMessage2 msg, String message) {
        try {
            if (participant.isClosed()) {
                return;
            }

            String mediaId = AppUtils.extractTag(message, "<bmm_id>");
            String mediaType = AppUtils.extractTag(message, "<bmm_type>");
            String duration = AppUtils.extractTag(message, "<bmm_duration>");
            boolean isVideo = "BVM".equals(mediaType);
            Long userId = msg.getUserId();
            Long broadcastId = participant.getBroadcastId();
            downloadMedia(userId, mediaId, mediaType, broadcastId, isVideo, new IncomingMediaCallback(this, isVideo, mediaType, msg, mediaId, duration, message));
        } catch (Throwable e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    public final void requestGroupInfo() {
        // The thread is registered under a fresh id before start, so start can look it up by that
        // id.
        GroupRequestManager requests = this.groupRequests;
        Participant participant = this.participant;
        try {
            if (participant.getGroup() != null && participant.getGroup().getMembers() != null) {
                Long requestId = IdGenerator.next();
                requests.threads.put(requestId, new Thread(new GroupTask(requests, participant, 5)));
                requests.start(requestId);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * The message list is replaced by one empty placeholder. The incoming message is then reused
     * as the system notice that the history was cleared.
     */
    public final void onChatHistoryCleared(ChatMessage2 msg) {
        try {
            Object[] placeholder = {new ChatMessage2()};
            messageHolder.values = placeholder;
            String info = AppUtils.getStringRes(R.string.broadcast_chat_history_cleared);
            msg.setText(info);
            msg.markAsSystem();
            this.addMessage(msg, true, false);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }

    }

    public final void updateBattleMenuTitle(View battleLayout) {
        try {
            MenuItem battleItem = popupMenu.getMenu().findItem(R.id.action_broadcast_startbattle);
            // The title tracks the battle state: "start" when a battle can be started, otherwise
            // "finish". The tools layout is optional. The menu item is always updated.
            String title = AppUtils.getStringRes(getBroadcastController().canStartBattle() ? R.string.broadcast_menu_startbattle : R.string.broadcast_menu_finishbattle);
            if (battleLayout != null) {
                ((TextView) battleLayout.findViewById(R.id.broadcast_tools_battle_title)).setText(title);
            }

            battleItem.setTitle(title);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }

    }

    /**
     * Non-video media is passed on without a download. Video is downloaded first, and it is sent
     * on in the callback.
     */
    public final void handleBroadcastMessage(ChatMessage2 msg, String message) {
        try {
            String mediaId = AppUtils.extractTag(message, "<bmm_id>");
            String mediaType = AppUtils.extractTag(message, "<bmm_type>");
            String duration = AppUtils.extractTag(message, "<bmm_duration>");
            boolean isVideo = "BVM".equals(mediaType);
            if (!isVideo) {
                this.sendMessageWithFile(msg, mediaType, null, null, duration, mediaId, false);
            } else {
                Long userId = msg.getUserId();
                Long broadcastId = participant.getBroadcastId();
                downloadMedia(userId, mediaId, mediaType, broadcastId, isVideo, new MediaMessageCallback(this, mediaType, msg, mediaId, duration));
            }
        } catch (Throwable e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Back is handled in a fixed order: info layout, message input, stream panel (viewers only),
     * conference grid dialog, and then the open filter dialogs. Returning true consumes the press;
     * false lets the activity handle it.
     */
    public final boolean handleBackPress() {
        if (((RelativeLayout) activity.findViewById(R.id.broadcast_info_layout)).getVisibility() == View.VISIBLE) {
            hideInfoLayout(true);
            return true;
        }
        int visibility = activity.findViewById(R.id.broadcast_send_msg).getVisibility();
        boolean dismissed = false;
        if (visibility == View.VISIBLE) {
            // Records that the input was closed by Back before switching the text mode off.
            sendMessageClosed = true;
            setTextMessageMode(null, false);
            return true;
        }
        if (activity.findViewById(R.id.stream_broadcast_layout).getVisibility() == View.VISIBLE && !isHost()) {
            streamPanel.hide(true);
            return true;
        }
        if (((ConferenceManager) getRequestManager()).active) {
            ConferenceGridController gridController = ((ConferenceManager) getRequestManager()).gridController;
            Dialog gridDialog = gridController.dialog;
            if (gridDialog != null && gridDialog.isShowing()) {
                gridController.dialog.dismiss();
                return true;
            }
        }
        try {
            // Every visible dialog is dismissed, not just the top one. A non-FilterDialog entry
            // makes the cast throw; the loop then stops and returns whatever it had dismissed up
            // to that point.
            Iterator iterator = openDialogs.iterator();
            while (iterator.hasNext()) {
                Dialog dialog = (FilterDialog) iterator.next();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dismissed = true;
                }
            }
            return dismissed;
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
            return dismissed;
        }
    }

    public final void sendCommandResponse(ChatMessage2 msg, String message) {
        try {
            BroadcastMessageHandler sender = this.messageHandler;
            sender.sendDirectCommand(msg.getUserKey(),
                    sender.presenter.participant.getBroadcastId(),
                    message,
                    438);
        } catch (Throwable e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    public final void setupControls() {
        View settingsButton = (ImageButton) this.activity.findViewById(R.id.broadcast_settings_button);
        View cameraButton = (ImageButton) this.activity.findViewById(R.id.broadcast_camera_button);
        ImageView showLoveView = (ImageView) this.activity.findViewById(R.id.broadcast_show_love);
        ImageView chatBackgroundView = (ImageView) this.activity.findViewById(R.id.broadcast_chat_background);
        ImageView addCameraView = (ImageView) this.activity.findViewById(R.id.broadcast_add_camera);
        View camRequestCountView = (TextView) this.activity.findViewById(R.id.broadcast_cam_request_count);
        View privateRequestsView = (ImageView) this.activity.findViewById(R.id.broadcast_private_view_requests);
        View privateRequestCountView = (TextView) this.activity.findViewById(R.id.broadcast_private_request_count);
        settingsButton.setOnClickListener(new BroadcastActionListener(this, 1));
        cameraButton.setOnClickListener(new BroadcastActionListener(this, 2));
        // The hosting user with tools enabled gets the tools action. Everyone else gets the love
        // action, with a long press for emoticons.
        if (toolsEnabled && isHost()) {
            showLoveView.setImageDrawable(this.activity.getDrawable(R.drawable.icon_tools));
            showLoveView.setOnClickListener(new BroadcastActionListener(this, 4));
        } else {
            showLoveView.setColorFilter(this.activity.getResources().getColor(R.color.bottomBar2));
            showLoveView.setOnClickListener(new BroadcastActionListener(this, 3));
            showLoveView.setOnLongClickListener(new EmoticonLongClickListener(this));
        }
        chatBackgroundView.setOnClickListener(new BroadcastActionClickListener(this, chatBackgroundView, 0));
        // One listener is shared by the icon and its count badge, so tapping either one does the
        // same thing. The private-request pair below works the same way.
        BroadcastActionClickListener addCameraListener = new BroadcastActionClickListener(this, addCameraView, 1);
        addCameraView.setOnClickListener(addCameraListener);
        camRequestCountView.setOnClickListener(addCameraListener);
        BroadcastActionListener privateRequestsListener = new BroadcastActionListener(this, 5);
        privateRequestsView.setOnClickListener(privateRequestsListener);
        privateRequestCountView.setOnClickListener(privateRequestsListener);
        BroadcastSwipeListener swipeListener = new BroadcastSwipeListener(this);
        SwipeGestureDetector swipeDetector = new SwipeGestureDetector();
        // A swipe must pass 100 in distance and 1000 in velocity on each axis. The detector is
        // only stored here.
        swipeDetector.minDistanceX = 100;
        swipeDetector.minDistanceY = 100;
        swipeDetector.minVelocityX = 1000;
        swipeDetector.minVelocityY = 1000;
        swipeDetector.listener = swipeListener;
        LiveVideoBroadcastActivity context = this.activity;
        gestureDetector = new GestureDetector(context, swipeDetector);
        PaintView paintView = (PaintView) this.activity.findViewById(R.id.broadcast_paintview);
        ((RelativeLayout) this.activity.findViewById(R.id.broadcast_emptyscreen_layout))
                .setOnTouchListener(new PanelTouchListener(this, paintView, 2));
        this.activity.findViewById(R.id.broadcast_viewers_layout).setOnClickListener(new BroadcastActionListener(this, 6));
        this.activity.findViewById(R.id.broadcast_diamond_layout).setOnClickListener(new BroadcastActionListener(this, 7));
        this.activity.findViewById(R.id.broadcast_lover_layout).setOnClickListener(new BroadcastActionListener(this, 8));
        // Attaching a click listener makes these bars clickable, so taps on them do not fall
        // through to the views underneath.
        this.activity.findViewById(R.id.broadcast_topright_layout).setOnClickListener(new ConsumingClickListener(7));
        this.activity.findViewById(R.id.broadcast_bottom_layout).setOnClickListener(new ConsumingClickListener(8));
        try {
            // The panel is built only once. On later calls, only the profile and the translator
            // are refreshed.
            if (this.chatPanel == null) {
                this.chatPanel = new ChatTranslatorPanel();
                RoomInfo roomInfo = DataCacheManager.getInstance().getRoomInfo(participant.getHostId(), false);
                // Falls back to an empty room when nothing is cached for this host.
                if (roomInfo == null) {
                    roomInfo = new RoomInfo(0);
                }
                this.chatPanel.roomInfo = roomInfo;
                // A missing host is filled in with the current account's id and name, plus this
                // broadcast's host id and name.
                if (roomInfo.getHost() == null) {
                    roomInfo.setHost(new RoomHost(0));
                    RoomHost host = roomInfo.getHost();
                    SessionState session = SessionState.DEFAULT;
                    host.setUserId(session.account.getId());
                    roomInfo.getHost().setHostId(participant.getHostId());
                    roomInfo.getHost().setUserName(session.account.getName());
                    roomInfo.getHost().setRoomName(participant.getName());
                }
                ChatTranslatorPanel panel = this.chatPanel;
                LiveVideoBroadcastActivity panelContext = this.activity;
                panel.translator = new TranslatorController(panel, panelContext, false);
            }
            // An empty display name falls back to the participant's name.
            if (AppUtils.isNullOrEmpty(participant.getProfile().getDisplayName())) {
                participant.getProfile().setDisplayName(participant.getName());
            }
            this.chatPanel.roomInfo.setProfile(participant.getProfile());
            this.chatPanel.translator.refresh();
            ((ImageView) this.activity.findViewById(R.id.broadcast_translate_icon))
                    .setOnClickListener(new BroadcastActionListener(this, 9));
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
        // layout stable + layout fullscreen
        this.activity.getWindow().getDecorView().setSystemUiVisibility(1280);
        Window window = this.activity.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // clear FLAG_TRANSLUCENT_STATUS
        attributes.flags &= 0xfbffffff;
        window.setAttributes(attributes);
        // Makes the status bar transparent, so the full-screen layout shows through it.
        this.activity.getWindow().setStatusBarColor(0);
        // 1 is ActivityInfo.SCREEN_ORIENTATION_PORTRAIT.
        this.activity.setRequestedOrientation(1);
        CallbackTask.getInstance().applyScreenMode(this.activity, participant.isFullScreen());
    }

    /**
     * The roulette dialog is created on first use and reused afterwards. The acknowledgement
     * carries an empty payload.
     */
    public final void handleGiftMessage(ChatMessage2 msg, String message) {
        try {
            if (rouletteDialog == null) {
                rouletteDialog = new RouletteDialog(activity);
            }

            rouletteDialog.show(msg, message);
            BroadcastMessageHandler sender = this.messageHandler;
            sender.sendCommand(sender.presenter.participant.getBroadcastId(), "", 435);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }

    }

    /**
     * The participant is registered under "BROADCAST" even without a group. If the group step
     * throws, the registration is skipped.
     */
    public final void enterBroadcast() {
        try {
            if (participant.getGroup() != null && participant.getGroup().getMembers() != null) {
                // The new-group-request entry is shown only to the hosting user who also owns the
                // group.
                if (isHost() && SessionState.DEFAULT.account.getId().equals(participant.getGroup().getOwnerId())) {
                    activity.findViewById(R.id.broadcast_newgrouprequest_layout).setVisibility(View.VISIBLE);
                    activity.findViewById(R.id.broadcast_newgrouprequest_layout)
                            .setOnClickListener(new BroadcastActionListener(this, 11));
                }

                PopupMenu menu = this.popupMenu;
                if (menu != null) {
                    menu.getMenu().findItem(R.id.broadcast_menu_groupinfo).setVisible(true);
                }

                // Group details are fetched only when the group has a member list, the same
                // condition requestGroupInfo checks.
                requestGroupInfo();
            }

            ((HashMap) CallbackTask.getInstance().objects).put("BROADCAST", participant);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }

    }

    public final void showRouletteMessage(ChatMessage2 msg, String message) {
        if (rouletteDialog == null) {
            rouletteDialog = new RouletteDialog(activity);
        }
        rouletteDialog.show(msg, message);
    }

    /**
     * A null value leaves the closed flag as it is but still refreshes the border. Only the exact
     * string "true" closes the broadcast.
     */
    public final void updateClosedState(String value) {
        Participant participant = this.participant;
        if (participant != null && value != null) {
            participant.setClosed("true".equals(value));
        }
        if (avatarView != null) {
            Participant current = this.participant;
            if (current != null && current.isClosed()) {
                // A red border marks a closed broadcast, and green marks any other state,
                // including a missing participant.
                avatarView.setBackgroundDrawable(activity.getDrawable(R.drawable.circle_background_transparent_redborder));
                return;
            }
            avatarView.setBackgroundDrawable(activity.getDrawable(R.drawable.circle_background_transparent_greenborder));
        }
    }

    /**
     * "BW" in info or "bw" as the type turns the stream on. "gp" is a plan renewal, and any other
     * type just shows the base message.
     */
    public final void handleSrsMessage(String message, String baseMsg) {
        try {
            String info = AppUtils.extractTag(message, "<info>");
            String srsType = AppUtils.extractTag(message, "<srs_type>");
            if (!"BW".equals(info) && !"bw".equals(srsType)) {
                if ("gp".equals(srsType)) {
                    // A missing or non-numeric id or day count throws a NumberFormatException,
                    // which is caught below, and the stream is left unchanged.
                    Long srsId = Long.parseLong(AppUtils.extractTag(message, "<srs_id>"));
                    int days = Integer.parseInt(AppUtils.extractTag(message, "<srs_days>"));
                    // The stream is switched off only when the renewal is accepted.
                    if (!getGameController().state.groupPlan.renew(days, srsId)) {
                        return;
                    }

                    this.toggleStream(baseMsg, false);
                } else {
                    this.activity.showMsg(baseMsg);
                }
            } else {
                this.toggleStream(baseMsg, true);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }

    }
}
