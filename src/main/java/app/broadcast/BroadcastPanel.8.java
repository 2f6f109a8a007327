package app.broadcast;

import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import app.base2.PrefsManager;
import app.base2.SessionState;
import app.base2.StoryPrefs;
import app.broadcast.conference.ConferenceManager;
import app.conference.ConferenceRegistry;
import app.game.GameController;
import app.player.PlayerSession;
import app.player.VideoTrackInfo;
import app.prefs.PreferenceStore;
import app.session.ActionClickListener;
import app.session.BroadcastSettingsPanel;
import app.session.OverlayPanel;
import app.session.SessionHelper;
import app.tooltip.BannerPlacement;
import app.util.AppContainer;
import app.util.AppHelper;
import app.util.DateUtils;
import app.util.ErrorReporter;
import app.util.UiUtils;
import app.video2.VideoCallSession;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.broadcast.BroadcasterService;
import com.mobile.eris.custom.CustomSurfaceViewRenderer;
import com.mobile.eris.custom.FilterDialog;
import com.mobile.eris.misc.ApplicationExt;
import com.mobile.eris.model.ChatMessage2;
import com.mobile.eris.model.Device;
import com.mobile.eris.model.Participant;
import java.util.ArrayList;

public final class BroadcastPanel extends BaseChatPresenter {

    // Last gain slider progress, shared between instances
    public static int activeIndex = -1;
    public ImageView emoticonButton;
    public TextView messageHintView;
    public boolean chatEnabled;
    public boolean optionEnabled;
    // Touch listener for the bottom bar while typing
    public MirrorTouchListener battleHelper;
    public boolean inputFocusPending;
    public boolean messageInputActive;
    public boolean isRefreshing;
    // A queue to hold the most recent messages to check against
    public ArrayList recentMessages;
    // Dialogs that are shifted together with the keyboard
    public ArrayList commentList;
    // The number of recent messages that are compared
    public int duplicateLimit;
    // The number of seconds a message is considered too frequent
    public int duplicateWindowSec;
    public boolean fullChatEnabled;
    public boolean chatBackgroundEnabled;
    public Long refreshIntervalSec;
    public EmoticonPanel overlayController;
    public ImageView overlayIcon;
    public View settingsView;
    public Long trackedUserId;
    public GameController gameController;
    public SessionHelper sessionHelper;
    public ConfirmationPresenter sheetHelper;
    public OverlayPanel overlayPanel;
    public boolean coinSpendEnabled;
    // Vertical offset used when shifting dialogs
    public int dialogYOffset;

    // Shift all shown dialogs up or down
    public final void shiftDialogs(boolean up) {
        // Moving up subtracts dialogYOffset from the window y and moving down adds it, so each up
        // needs a matching down to put dialogs back. Dialogs that are not showing are left where
        // they are.
        try {
            for (Object item : commentList) {
                FilterDialog dialog = (FilterDialog) item;
                if (dialog != null && dialog.isShowing()) {
                    WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                    if (up) {
                        wmlp.y -= dialogYOffset;
                    } else {
                        wmlp.y += dialogYOffset;
                    }
                    dialog.getWindow().setAttributes(wmlp);
                }
            }
        } catch (Exception e) {
            // A failure stops the loop, so the dialogs after the failing one are not moved.
            ErrorReporter.instance.reportSafely(e, true);
        }
    }

    public final void setCallButtonIcon(AppCompatButton button, boolean isVoiceCall) {
        try {
            // Get icon
            Drawable drawable;
            if (isVoiceCall) {
                drawable = activity.getDrawable(R.drawable.icon_voice_call);
            } else {
                drawable = activity.getDrawable(R.drawable.icon_video_call);
            }

            // Resize
            Rect bounds = new Rect(0,
                    0,
                    (int) (drawable.getIntrinsicWidth() * 0.50f),
                    (int) (drawable.getIntrinsicHeight() * 0.50f)
            );
            // setCompoundDrawables uses these bounds as they stand, so they must be set first. A
            // 48x48 icon is drawn at 24x24.
            drawable.setBounds(bounds);

            // Update
            button.setCompoundDrawables(drawable, null, null, null);
        } catch (Exception e) {
            ErrorReporter.instance.reportSafely(e, true);
        }
    }

    public final void addDialog(FilterDialog dialog) {
        if (dialog != null) {
            try {
                // Rejecting duplicates keeps shiftDialogs from moving the same dialog twice in one
                // call.
                if (!commentList.contains(dialog)) {
                    commentList.add(dialog);
                }
            } catch (Exception e) {
                ErrorReporter.instance.reportSafely(e, true);
            }
        }
    }

    /**
     * Synchronized because the enter and close paths both read and flip messageInputActive.
     */
    public final synchronized void setTextMessageMode(Boolean blurHint, boolean focusMode) {
        try {
            ImageView textMsgIcon = activity.findViewById(R.id.broadcast_text_msg_icon);
            ImageView translateBtn = activity.findViewById(R.id.broadcast_translate_icon);
            ImageView favoriteIcon = activity.findViewById(R.id.broadcast_enable_top_msg);
            ViewGroup textMsgWrapper = activity.findViewById(R.id.broadcast_text_msg_wrapper);
            View downloadNavBar = activity.findViewById(R.id.broadcast_bottom_icons_layout);
            LinearLayout.LayoutParams iconsLayout;
            RelativeLayout.LayoutParams broadcastLayout;

            // Entering is guarded by messageInputActive, so repeated calls neither re-apply the
            // layout nor attach the keyboard listeners twice.
            if (focusMode) {
                // Enter focus mode if not in it
                if (messageInputActive == false) {
                    // Toggle visibility
                    if (isHost()) {
                        textMsgWrapper.setVisibility(View.VISIBLE);
                    }

                    activity.findViewById(R.id.broadcast_send_msg).setVisibility(View.VISIBLE);
                    activity.findViewById(R.id.broadcast_bottom_buttons).setVisibility(View.GONE);

                    messageHintView.setTextColor(activity.getResources().getColor(R.color.nearWhite));

                    downloadNavBar.setBackground(activity.getDrawable(R.drawable.rounded_background_livemsg_bordered));
                    textMsgWrapper.setBackground(null);
                    LinearLayout.LayoutParams textMsgWrapperParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    textMsgWrapper.setLayoutParams(textMsgWrapperParams);

                    // (re)set icon
                    setFavoriteIcon(favoriteIcon, false, coinSpendEnabled);

                    // Show translation icon if enabled, else the text message icon
                    if (SessionState.DEFAULT.settings.isAutoTranslationEnabled()) {
                        translateBtn.setVisibility(View.VISIBLE);
                        textMsgIcon.setVisibility(View.GONE);
                    } else {
                        textMsgIcon.setColorFilter(ContextCompat.getColor(activity, R.color.iron), PorterDuff.Mode.MULTIPLY);
                        textMsgIcon.setVisibility(View.VISIBLE);
                        translateBtn.setVisibility(View.GONE);
                    }

                    // Hook
                    downloadNavBar.setOnTouchListener(battleHelper);

                    // Set hint to the 'typing mode' look
                    messageHintView.setHintTextColor(activity.getResources().getColor(R.color.iron));

                    // Resize to match content
                    iconsLayout = (LinearLayout.LayoutParams) downloadNavBar.getLayoutParams();
                    // The fixed height is kept in the tag before switching to WRAP_CONTENT.
                    // Closing sets a fixed 64dp height and does not read it back.
                    downloadNavBar.setTag(downloadNavBar.getHeight());
                    iconsLayout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    iconsLayout.setMargins(0, 0, 0, 0);
                    downloadNavBar.setLayoutParams(iconsLayout);
                    downloadNavBar.setPadding(0, UiUtils.dp(ApplicationExt.getInstance().getApplicationContext(), 4), 0, UiUtils.dp(ApplicationExt.getInstance().getApplicationContext(), 4));

                    // Resize text message hint to allow for more area
                    broadcastLayout = (RelativeLayout.LayoutParams) messageHintView.getLayoutParams();
                    broadcastLayout.rightMargin = UiUtils.dp(ApplicationExt.getInstance().getApplicationContext(), 46);
                    broadcastLayout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    messageHintView.setLayoutParams(broadcastLayout);

                    activity.attachKeyboardListeners(R.id.broadcast_text_msg_wrapper);
                    // Set state
                    messageInputActive = true;

                    updateHintText(true);

                    messageHintView.requestFocus();

                    BroadcastSettingsPanel panel = getSessionHelper().panel;
                    if (panel != null) {
                        panel.active = false;
                    }
                }
            } else if (messageInputActive == true) {
                // & binds tighter than &&, so this reads blurHint != null && (!blurHint &
                // isRefreshing). The null check runs first, so unboxing cannot throw.
                boolean closeRequested = blurHint != null && !blurHint & isRefreshing;

                // A null blurHint always closes typing mode. False closes it only while
                // isRefreshing is set, and true keeps it open.
                if (blurHint == null || closeRequested) {
                    messageInputActive = false;

                    // Toggle visibility
                    if (isHost()) {
                        textMsgWrapper.setVisibility(View.GONE);
                    }
                    activity.findViewById(R.id.broadcast_send_msg).setVisibility(View.GONE);
                    activity.findViewById(R.id.broadcast_bottom_buttons).setVisibility(View.VISIBLE);

                    downloadNavBar.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));

                    messageHintView.setTextColor(activity.getResources().getColor(R.color.white));

                    textMsgWrapper.setBackground(activity.getDrawable(R.drawable.rounded_background_gray));

                    LinearLayout.LayoutParams bottomBarLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    int pixels = UiUtils.dp(activity, 8);
                    textMsgWrapper.setPadding(pixels, 0, pixels, 0);
                    bottomBarLayout.leftMargin = UiUtils.dp(activity, 8);

                    textMsgWrapper.setLayoutParams(bottomBarLayout);

                    messageHintView.setHintTextColor(activity.getResources().getColor(R.color.iron));

                    // Clear hint text
                    messageHintView.setText("");
                    messageHintView.clearFocus();

                    inputFocusPending = false;

                    // Remove hook
                    downloadNavBar.setOnTouchListener(null);

                    // Reset size of bottom bar
                    iconsLayout = (LinearLayout.LayoutParams) downloadNavBar.getLayoutParams();
                    iconsLayout.height = UiUtils.dp(activity, 64);
                    iconsLayout.setMargins(0, 0, 0, UiUtils.dp(activity, 4));
                    downloadNavBar.setLayoutParams(iconsLayout);
                    downloadNavBar.setPadding(0, 0, 0, 0);

                    // Reset text message hint size
                    broadcastLayout = (RelativeLayout.LayoutParams) messageHintView.getLayoutParams();
                    broadcastLayout.rightMargin = 0;
                    broadcastLayout.height = UiUtils.dp(activity, 38);
                    messageHintView.setLayoutParams(broadcastLayout);

                    // Reset favorite icon and hide translation button
                    setFavoriteIcon(favoriteIcon, false, coinSpendEnabled);
                    translateBtn.setVisibility(View.GONE);

                    // Restore text message icon
                    textMsgIcon.setVisibility(View.VISIBLE);
                    if (SessionState.DEFAULT.settings.isAutoTranslationEnabled() == false) {
                        textMsgIcon.setColorFilter(ContextCompat.getColor(activity, R.color.white), PorterDuff.Mode.MULTIPLY);
                    }

                    // Hide emoji button
                    emoticonButton.setVisibility(View.GONE);

                    updateHintText(false);

                    closeKeyboardOverlay();
                    // Reset flag
                    if (closeRequested) {
                        // Only a close requested while isRefreshing was set detaches the keyboard
                        // listeners that were attached on entry. The local flag was computed
                        // earlier, so the reset inside closeKeyboardOverlay does not affect this
                        // check.
                        this.isRefreshing = false;
                        activity.removeKeyboardListeners(R.id.broadcast_text_msg_wrapper);
                    }
                }
            }

            // This runs on every call, even when neither branch changed any state.
            updateChatGridBackground(focusMode);
        } catch (Exception e) {
            ErrorReporter.instance.reportSafely(e, true);
        }
    }

    public final void setupGainSlider() {
        if (settingsView != null) {
            AppCompatSeekBar gainSlider;
            LinearLayout gainWrapper;
            TextView gainTooltipTxt;
            TextView gainTitleTxt;
            int defaultValue;

            gainWrapper = settingsView.findViewById(R.id.broadcast_settings_gain_wrapper);

            // The host adjusts the active service, and others adjust the secondary broadcaster.
            BroadcasterService service = isHost() ? activity.getActiveService() : activity.secondaryBroadcaster;
            gainWrapper.setVisibility(View.VISIBLE);

            // Find views
            gainSlider = settingsView.findViewById(R.id.broadcast_settings_gain);
            // The maximum is twice the device default, which puts the default in the middle. A
            // default of 10 gives a range of 0 to 20 that starts at 10.
            Device client = SessionState.DEFAULT.settings.getDevice();

            // Set max
            gainSlider.setMax(client.getDefaultGain() * 2);

            // Start from the default gain if nothing was set yet
            if (activeIndex == -1) {
                // -1 marks a value that was never set. Because activeIndex is static, a level
                // chosen earlier carries over to later panels.
                activeIndex = client.getDefaultGain();
            }

            // Hide tooltip
            gainTooltipTxt = settingsView.findViewById(R.id.broadcast_settings_gain_tooltip);
            gainTitleTxt = settingsView.findViewById(R.id.broadcast_volume_gain_title);
            gainTooltipTxt.setVisibility(View.GONE);

            // Set progress
            gainSlider.setProgress(activeIndex);

            defaultValue = UiUtils.dp(activity, 70);

            // Seek bar listener
            gainSlider.setOnSeekBarChangeListener(new VolumeSeekBarListener(this, gainTooltipTxt, defaultValue, gainWrapper, gainTitleTxt, client, service));
        }
    }

    public final void showJoinOptions() {
        try {
            // Cancel if stream is running
            if (requestState.isStreamingNow()) {
                // While a stream is running, the viewer popup is shown instead of the join
                // choices.
                requestState.showViewerPopup();

                // Done
                return;
            }

            // Get alert dialog builder
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedDialogLeftSlideAnimated);

            // Inflate and set the layout for the dialog
            // Pass null as the parent view because its going in the dialog layout
            View view = activity.getLayoutInflater().inflate(R.layout.broadcast_media_join, null);
            View dialogCamera = view.findViewById(R.id.broadcast_media_join_camera);
            View dialogMicrophone = view.findViewById(R.id.broadcast_media_join_microphone);
            TextView cameraText = view.findViewById(R.id.broadcast_media_join_camera_text);
            TextView microphoneText = view.findViewById(R.id.broadcast_media_join_microphone_text);
            builder.setView(view);

            builder.setNegativeButton(UiUtils.getString(R.string.general_cancel), new DismissListener(7));

            // Present the dialog
            // -- NOTE: Only show if not finishing
            if (!activity.isFinishing()) {
                AlertDialog alert = builder.create();
                // The listeners receive the created dialog so that a choice can close it. 0 is the
                // camera option and 1 is the microphone option.
                dialogCamera.setOnClickListener(new DialogButtonListener2(this, alert, 0));
                dialogMicrophone.setOnClickListener(new DialogButtonListener2(this, alert, 1));

                // Remove dimming behind the dialog
                Window window = alert.getWindow();
                // Content behind the dialog is not darkened.
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                WindowManager.LayoutParams wmlp = window.getAttributes();
                wmlp.windowAnimations = R.style.RoundedDialogLeftSlideAnimated;
                wmlp.gravity = Gravity.CENTER;
                window.setAttributes(wmlp);
                alert.show();
            } else {
                // Done
                return;
            }
        } catch (Throwable e) {
            ErrorReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * userId must be non-null. A null one throws inside the loop, and the error is only reported.
     */
    public final void setParticipantStreaming(Long userId, boolean isStreaming) {
        try {
            boolean update = false;
            if (chatAdapter != null) {
                Object anum;

                // Update adapter
                for (int i = 0; i < chatAdapter.getCount(); i++) {
                    anum = chatAdapter.getItem(i);
                    if (anum instanceof ChatMessage2) {
                        ChatMessage2 message = ((ChatMessage2) anum);

                        // Update flag, if the sender matches
                        if (userId.equals(message.getUserId()) && message.isStreaming() != isStreaming) {
                            message.setStreaming(isStreaming);
                            update = true;
                        }
                    }
                }

                // A single refresh covers every changed row, and it is skipped when no flag
                // actually changed.
                if (update) {
                    chatAdapter.notifyDataSetChanged();
                }
            }

            // Update the matching queue entry while streaming
            if (requestState.isStreamingNow() && requestState.isBroadcaster) {
                QueueEntry queueEntry = requestState.findEntry(userId);
                if (queueEntry != null) {
                    queueEntry.active = isStreaming;
                    // The whole queue is sent again after a single entry changes.
                    requestState.messenger.updateQueue(requestState.queue);
                }
            }

            if (isStreaming && isHost() && getGameController().isGameRunning()) {
                getGameController().requestNewGame(userId);
            }

            if (isStreaming && isHost() && ((Participant) getCallContext().participant).getStatus() == 1) {
                ((AppContainer) getCallContext().container).dispatch(userId, null, 1);
                return;
            }
        } catch (Exception e) {
            ErrorReporter.instance.reportSafely(e, true);
        }
    }

    public final void setPrivatePassword(TextView passwordTxt) {
        // --- TEXT ---

        // Update
        mainActivity.getClass();
        String privatePassword = ((PreferenceStore) MainActivity.session.preferences).getString("PRIVATE_STREAM_PASSWORD");
        String prefix = "<u>";
        String suffix = "</u>";

        String text;
        if (!UiUtils.isEmpty(privatePassword)) {
            text = prefix + privatePassword + suffix;
        } else {
            text = prefix + UiUtils.getString(R.string.broadcast_private_addpassword) + suffix;
        }

        // The underline tags are rendered through Html.fromHtml, with the stored password placed
        // between them as it is. The click listener receives the stored password, which may be
        // empty, not the placeholder text.
        passwordTxt.setText(Html.fromHtml(text));

        // --- LISTENERS ---

        passwordTxt.setOnClickListener(new ActionClickListener(this, 10, passwordTxt, privatePassword));
    }

    public final void updatePrivatePasswordView() {
        try {
            // Add UI
            if (chatEnabled) {
                TextView passwordTxt = activity.findViewById(R.id.broadcast_private_password);
                setPrivatePassword(passwordTxt);
                activity.findViewById(R.id.broadcast_private_password_layout).setVisibility(View.VISIBLE);
            } else {
                // Hide
                activity.findViewById(R.id.broadcast_private_password_layout).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            ErrorReporter.instance.reportSafely(e, true);
        }

    }

    /**
     * For a full-width remote renderer outside conference mode, this also applies the story crop
     * level to the target as a side effect.
     */
    public final boolean shouldShowRenderer(CustomSurfaceViewRenderer target, int rendererWidth) {
        boolean isConference = ((ConferenceManager) activity.broadcastController.getRequestManager()).conferenceEnabled;
        Point displaySize = UiUtils.getScreenSize(activity);

        VideoCallSession ownerCall = (VideoCallSession) ConferenceRegistry.getInstance().getLocalTrack();
        if (ownerCall != null) {
            CustomSurfaceViewRenderer ownerRenderer = ownerCall.renderer;
            if (ownerRenderer != null && ownerRenderer.equals(target)) {
                boolean isHost = activity.broadcastController.isHost();
                boolean isLocalOnLeft = activity.broadcastController.viewerList.isLocalOnLeft();
                // For example, on a screen 1080px wide the host's own renderer shows only at
                // exactly 1080, and a guest's local renderer on the left only below 540.
                return isConference ||
                        (isHost && rendererWidth == displaySize.x) || // host no-call
                        (isLocalOnLeft && (rendererWidth < (displaySize.x / 2))); // guest-in-call
            }
        }

        // Remote renderers are matched only outside conference mode and only at full screen width.
        // Every other case returns false.
        if (isConference == false) {
            if (rendererWidth == displaySize.x) {
                // Look for the joiner call
                ArrayList participants = viewerList.participants;
                if (participants != null) {
                    for (Participant p : (ArrayList<Participant>) participants) {
                        Long userId = p.getId();
                        VideoTrackInfo track = (VideoTrackInfo) ConferenceRegistry.getInstance().remoteTracks.get(userId);
                        if (track != null && ((PlayerSession) track).renderer != null && ((PlayerSession) track).renderer.equals(target)) {
                            // Apply crop
                            PrefsManager.getInstance().storyPrefs.getClass();
                            target.setCropRatio(null, StoryPrefs.getCropLevel());

                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    public final void syncAudioState(boolean enabled) {
        broadcast.setAudioCaptured(enabled);

        AppContainer manager = AppContainer.getInstance();
        LiveVideoBroadcastActivity currentActivity = activity;
        // The secure flag follows the state read back from broadcast, not the argument that was
        // passed in.
        boolean audioCaptured = broadcast.isAudioCaptured();
        manager.getClass();
        AppContainer.setSecureFlag(currentActivity, audioCaptured);
    }

    public final void setChatBackground(boolean enabled) {
        chatBackgroundEnabled = enabled;
        View wrapper = activity.findViewById(R.id.broadcast_chat_grid_wrapper);

        // The redraw is skipped when disabling a wrapper that already has no background. The flag
        // above is stored either way.
        if (enabled == false && wrapper.getBackground() == null) {
            // No-op
        } else {
            Drawable background = null;
            if (enabled) {
                background = ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.live_chat_background_level);
            }
            wrapper.setBackground(background);
        }
    }

    public final void setFavoriteIcon(ImageView favoriteIcon, boolean showFavorite, boolean isCoinSpendEnabled) {
        try {
            // Set favorite icon image
            ImageView translateBtn = activity.findViewById(R.id.broadcast_translate_icon);
            // The image depends only on isCoinSpendEnabled. showFavorite affects only visibility.
            if (isCoinSpendEnabled) {
                favoriteIcon.setImageDrawable(activity.getDrawable(R.drawable.icon_favorited));
            } else {
                favoriteIcon.setImageDrawable(activity.getDrawable(R.drawable.icon_star_disabled));
            }

            if (showFavorite) {
                favoriteIcon.setVisibility(View.VISIBLE);
                translateBtn.setVisibility(View.GONE);
            } else {
                // Hiding the favorite icon shows the translate button only when auto translation
                // is on. Otherwise the button keeps its current visibility.
                favoriteIcon.setVisibility(View.GONE);

                // Show translate button if enabled
                if (SessionState.DEFAULT.settings.isAutoTranslationEnabled()) {
                    translateBtn.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            ErrorReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * The value is in pixels and is applied to both the message text and the name text.
     */
    public final void setParticipantCount(int pxfontSize) {
        if (chatAdapter != null) {
            // Change font size
            chatAdapter.messageTextSize = pxfontSize;
            chatAdapter.nameTextSize = pxfontSize;

            // Re-render
            chatAdapter.notifyDataSetChanged();
        }
    }

    public final void closeKeyboardOverlay() {
        // no-op
        BroadcastSettingsPanel panel = getSessionHelper().panel;
        // This returns before isRefreshing is reset, so the flag stays unchanged when there is no
        // panel or its bottom bar is hidden.
        if (panel == null || panel.bottomBar.getVisibility() != View.VISIBLE) {
            return;
        }

        // Reduce joiners
        if (viewerList.joinerSlots != null && viewerList.joinerSlots.size() > 2) {
            // Joiners are re-laid out only when more than two slots exist.
            viewerList.relayoutJoiners(true, true);
        }

        // Reset chat
        toggleChatHeight(false);

        getSessionHelper().setVisible(false);

        GameController controller = getGameController();
        controller.getClass();
        // A separate try keeps a failure while hiding the game controls from skipping the
        // isRefreshing reset.
        try {
            if (controller.isMenuOpen()) {
                controller.screen.controls.hide();
            }
        } catch (Exception e) {
            ErrorReporter.instance.reportSafely(e, true);
        }

        // Set state
        isRefreshing = false;
    }

    public final void setModeratorListVisible(boolean status) {
        // No-op
        if (status == fullChatEnabled) {
            // Skipping an unchanged status keeps toggleFullChat from running twice for the same
            // state.
            return;
        }

        // Update UI
        toggleFullChat(status);
        // The moderator list is hidden while full chat is on.
        activity.findViewById(R.id.broadcast_moderator_list).setVisibility(status == true ? View.GONE : View.VISIBLE);

        // Set
        fullChatEnabled = status;
    }

    public final boolean isHost() {
        // Only a limit of exactly 1 counts as host.
        return limit == 1;
    }

    public final void updateAddCameraIcon(boolean enabled) {
        ImageView cameraIcon = activity.findViewById(R.id.broadcast_add_camera);

        // Outside conference mode, the icon shows whether a camera request is waiting. In
        // conference mode the enabled flag has no effect on the image.
        if (((ConferenceManager) getRequestManager()).conferenceEnabled == false) {
            if (enabled) {
                cameraIcon.setImageDrawable(activity.getDrawable(R.drawable.icon_add_camera_waiting));
            } else {
                cameraIcon.setImageDrawable(activity.getDrawable(R.drawable.icon_add_camera));
            }
        } else {
            cameraIcon.setImageDrawable(activity.getDrawable(R.drawable.icon_add_call));
            if (isHost()) {
                // Show hint
                AppHelper.showTooltip(cameraIcon, UiUtils.getString(R.string.broadcast_conference_requests_info), BannerPlacement.TOP);
            }
        }

        // Set background for hearts
        if (requestState.isStreamingNow()) {
            // While streaming, the hearts background is used. Otherwise the background is
            // transparent.
            cameraIcon.setBackground(activity.getDrawable(R.drawable.icon_hearts_cambg));
        } else {
            cameraIcon.setBackground(activity.getDrawable(R.drawable.circle_background_transparent));
        }
    }

    /**
     * Returns true when the last duplicateLimit non-empty messages are all equal and the oldest
     * was sent less than duplicateWindowSec seconds before this one. Every non-empty call records
     * its message, whether or not it turns out to be a duplicate.
     */
    public final boolean isDuplicateMessage(String sender) {
        String entry;
        String preValue;
        String time;
        Long curTime;
        Long initialTime;
        int dotIndex;
        boolean duplicated;
        String message = sender;
        try {
            if (UiUtils.isEmpty(message)) {
                return false;
            }

            // Prepare entry and add to queue
            curTime = DateUtils.currentTimeMillis();
            // Entries are stored as "millis-message". The timestamp holds no dash, so the first
            // dash always separates the time from the text, even when the message itself contains
            // dashes.
            entry = curTime + "-" + message;

            recentMessages.add(entry);
            // The queue holds at most duplicateLimit entries, and the oldest is dropped first.
            if (recentMessages.size() > duplicateLimit) {
                recentMessages.remove(0);
            }

            // Nothing is compared until the queue is full, so fewer than duplicateLimit messages
            // can never count as a duplicate.
            if (recentMessages.size() == duplicateLimit) {
                // Check if they are all the same, and were sent within the duplicate window
                preValue = null;
                duplicated = true;
                initialTime = null;

                for (Object o : recentMessages) {
                    String recent = (String) o;

                    // Split
                    dotIndex = recent.indexOf("-");
                    time = recent.substring(0, dotIndex);
                    recent = recent.substring((dotIndex + 1));

                    if (initialTime == null) {
                        initialTime = Long.parseLong(time);
                    }

                    // The first entry that differs ends the scan with duplicated false. Two
                    // different sticker paths are treated as equal.
                    if (preValue != null && !preValue.equals(recent)) {
                        // Different stickers still count as the same
                        if (recent != null && recent.contains("/img/stickers/") && preValue.contains("/img/stickers/")) {
                            duplicated = true;
                        } else {
                            duplicated = false;
                            break;
                        }
                    }

                    // Set
                    preValue = recent;
                }

                // Now check times
                if (duplicated && initialTime != null) {
                    // Integer division truncates to whole seconds. For example, with a limit of 3
                    // and a window of 10, "hi" sent at 1000, 4000 and 10999 ms gives (10999 -
                    // 1000) / 1000 = 9, which is under 10, so it is a duplicate.
                    Long diff = (curTime - initialTime) / 1000L;
                    if (diff < duplicateWindowSec) {
                        // Clearing the queue makes the next identical message start a new count
                        // instead of being flagged again at once.
                        recentMessages.clear();
                        return true;
                    }
                }

            }
        } catch (Exception e) {
            // A parse or cast failure is reported, and the message is then treated as not
            // duplicated.
            ErrorReporter.instance.reportSafely(e, false);
        }

        return false;
    }

    public final void requestCamera(boolean enabled) {
        // The icon switches to its waiting state before the request is sent.
        updateAddCameraIcon(true);
        SignalingClient client = this.signalingClient;
        client.send(client.owner.broadcast.getStreamId(), String.valueOf(enabled), 405);
        // This is set after sending, so pendingCommand is not updated if send throws.
        pendingCommand = 405;
        activity.showSnackBar(R.string.broadcast_camera_request_msg);
    }
}
