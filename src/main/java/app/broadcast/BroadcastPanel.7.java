package app.broadcast;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.AssetImageLoader;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.broadcast.BroadcasterService;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.model.BaseModel;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.ChatMessage;
import com.mobile.eris.model.ChatMessage2;
import com.mobile.eris.model.Participant;
import com.seu.magicfilter.utils.MagicFilterType;

import app.ui.ActionClickListener2;
import app.ui.CallbackDispatcher;
import app.ui.TextChangeWatcher;
import app.ui.TouchListener;
import common.ActionClickListener;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.FormClickListener;
import app.util.ViewHelper;
import app.broadcast.conference.BroadcastStateHolder;
import animation.reaction.ConnectionHandler;
import crypto.CryptoKeys;
import app.dialogs.DialogManager;
import app.effect.EffectType;
import app.broadcast.invite.ContactListController;
import app.base2.SessionState;
import app.sticker.CameraHolder;
import storage.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public final class BroadcastPanel extends BaseChatPresenter {

    public BroadcastLayoutState layoutState;
    public ImageView avatarView;
    public ImageView avatarView2;
    public TextView messageHintView;
    public CountryFilterController countryFilter;
    public FaceMaskSettings faceMaskSettings;
    public BroadcastRoomState joinerAdapter;
    public ChatPanel chatPanel;
    public PopupMenu popupMenu;
    public Booking blockTarget;
    public int blockTimeIndex;
    public Long groupId;
    public ContactListController emoticonGrid;
    public boolean chatBackgroundEnabled;
    public boolean filterEnabled;
    public CameraHolder cameraHolder;

    public final ContactListController getEmoticonGrid() {
        // Created on first use and reused afterwards.
        if (emoticonGrid == null) {
            emoticonGrid = new ContactListController(activity);
        }
        return emoticonGrid;
    }

    public final void initLayoutAndShow() {
        // Layout metrics are captured once. Later calls reuse them even if the views have since
        // been resized.
        if (this.layoutState == null) {
            MainActivity mainActivity = this.mainActivity;
            LiveVideoBroadcastActivity activity = this.activity;
            BroadcastLayoutState state = new BroadcastLayoutState();
            state.mainActivity = mainActivity;
            state.activity = activity;
            View videoView = (RelativeLayout) activity.findViewById(R.id.live_video_view);
            // The measured width is 0 if the video view has not been measured yet.
            state.viewWidth = videoView.getMeasuredWidth();
            // The measured height is read but not stored.
            videoView.getMeasuredHeight();
            state.bottomBarTop = ((RelativeLayout) mainActivity.findViewById(R.id.main_bottom_bar)).getTop();
            state.margin = AppUtils.dpToPx(activity, 3);
            this.layoutState = state;
        }
        BroadcastListController.isPlaying = false;
        // The view update runs 30 ms later on the main handler, after the playing flag has been
        // cleared.
        this.activity.getMainHandler().postDelayed(new BroadcastViewUpdater(this, 1), 30L);
    }

    /** Collects up to 12 distinct message senders, newest first, leaving out the broadcaster. */
    public final ArrayList collectRecentUsers() {
        try {
            if (this.adapter != null) {
                ArrayList recentUsers = new ArrayList();
                // Walks the adapter from its last item back to the first, so later items claim a
                // place before the 12-entry cap is reached.
                for (int i = this.adapter.getCount() - 1; i >= 0; i--) {
                    Object item = this.adapter.getItem(i);
                    if (item instanceof ChatMessage2) {
                        ChatMessage2 message = (ChatMessage2) item;
                        if (message.getSenderId() != null) {
                            boolean alreadyAdded = false;
                            Iterator iterator = recentUsers.iterator();
                            while (iterator.hasNext()) {
                                Booking booking = (Booking) iterator.next();
                                // Duplicates are found by comparing the sender id with each
                                // collected booking id. The list never holds more than 12, so this
                                // linear scan stays short.
                                if (message.getSenderId().equals(booking.getBookingId())) {
                                    alreadyAdded = true;
                                    break;
                                }
                            }
                            // Messages whose sender is the broadcast's own user are never
                            // collected.
                            if (!alreadyAdded && !message.getSenderId().equals(this.broadcast.getUserId())) {
                                recentUsers.add(convertToStreamInfo(message));
                                if (recentUsers.size() >= 12) {
                                    return recentUsers;
                                }
                            }
                        }
                    }
                }
                return recentUsers;
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
        // Reached only when the adapter is null or an exception was reported, so callers must
        // handle null as well as an empty list.
        return null;
    }

    public final void toggleStream(String password, boolean isPrivate) {
        BroadcasterService service = activity.getActiveService();
        if (service != null) {
            // The private-stream camera filter is applied before the warning dialog opens. With no
            // active service, nothing happens at all.
            if (isPrivate) {
                applyCameraFilter(service, true);
            }
            DialogManager.instance.showBroadcastWarning(this.activity, true, password, false,
                    new BroadcasterDismissListener(this, isPrivate, service));
        }
    }

    public final BroadcastSession getConnection() {
        return session;
    }

    public final void applyFaceEffect(String effectType, Drawable effectDrawable, ConnectionHandler listener, boolean disable) {
        if (cameraHolder == null) {
            ensureCameraHolder();
        }
        if (cameraHolder != null) {
            LiveVideoBroadcastActivity activity = cameraHolder.activity;
            try {
                // The holder's mode decides which effect is applied next; some transitions reset it to 0.
                int oldMode = cameraHolder.mode;
                int newMode;
                // Transitions from old mode to stored mode and applied mode: 0 with listener gives
                // 2 and 2; 0 without gives 1 and 1; 2 without listener gives 0 and 1; 2 with
                // listener gives 2 and 2; 1 with listener gives 0 and 2. Any other case keeps the
                // stored mode and applies 1.
                if (oldMode == 0) {
                    if (listener != null) {
                        cameraHolder.mode = 2;
                    } else {
                        cameraHolder.mode = 1;
                    }
                    newMode = cameraHolder.mode;
                } else if (oldMode == 2) {
                    if (listener == null) {
                        cameraHolder.mode = 0;
                        newMode = 1;
                    } else {
                        newMode = 2;
                    }
                } else if (oldMode == 1 && listener != null) {
                    cameraHolder.mode = 0;
                    newMode = 2;
                } else {
                    newMode = 1;
                }
                cameraHolder.refresh();
                // The mode bookkeeping and refresh above still run when disabling. Only the effect
                // call is replaced by setMode(1).
                if (disable) {
                    cameraHolder.setMode(1);
                } else {
                    cameraHolder.faceEffects.applyEffect(newMode, effectType, effectDrawable, listener);
                    if (activity.isLiveSourceActive()) {
                        // The effect type comes from the holder's stored mode after the transition
                        // above, not from newMode. Only a stored mode of 2 reports FACE_GIFT.
                        boolean real = cameraHolder.mode == 2;
                        activity.getCurrentSource().setEffectType(real ? EffectType.FACE_GIFT : EffectType.FACE_MASK);
                    }
                }
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, true);
            }
        }
    }

    public final String getStreamPassword() {
        if (this.filterEnabled) {
            String value = ((ImageLoader) MainActivity.globals.storage).getString("PRIVATE_STREAM_PASSWORD");
            // A disabled filter and a blank stored value both give null.
            if (!AppUtils.isBlank(value)) {
                try {
                    return AppUtils.decrypt(value, CryptoKeys.passwordKey);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, false);
                    return value;
                }
            }
        }
        return null;
    }

    public final void applyFaceSwap(String sourceImage, boolean disable) {
        // Face swap only runs when the running package name differs from this literal; otherwise
        // the call does nothing.
        if (!"com.mobile.android.eris".equals(((MainActivity) CallbackTask.getInstance().payload).getPackageName())) {
            if (cameraHolder == null) {
                ensureCameraHolder();
            }
            if (cameraHolder != null) {
                LiveVideoBroadcastActivity activity = cameraHolder.activity;
                try {
                    // Mode is forced to 1 before refresh, whatever it was before. Disabling then
                    // sets mode 3.
                    cameraHolder.mode = 1;
                    cameraHolder.refresh();
                    if (disable) {
                        cameraHolder.setMode(3);
                    } else {
                        cameraHolder.faceEffects.applySwap(sourceImage);
                        if (activity.isLiveSourceActive()) {
                            activity.getCurrentSource().setEffectType(EffectType.FACE_SWAP);
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
            }
        }
    }

    public final LinearLayout createEmoticonRow(int containerWidth, int count, int rowIndex, LinearLayout container) {
        LinearLayout row = new LinearLayout(this.activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < 4; i++) {
            // Button numbers are 1-based and run four per row. Row 0 gives 1 to 4 and row 2 gives
            // 9 to 12, matching asset names from emoticon/1.png upward.
            int buttonIndex = (rowIndex * 4) + i + 1;
            ImageView button = new ImageView(this.activity);
            // containerWidth is used for both sides, so every button is square. count is the
            // margin on all four sides.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(containerWidth, containerWidth);
            params.setMargins(count, count, count, count);
            button.setLayoutParams(params);
            String assetPath = "emoticon/" + buttonIndex + ".png";
            AssetImageLoader.getInstance();
            button.setImageBitmap(AssetImageLoader.loadAssetBitmap(this.activity, assetPath));
            // The tag carries the button number as a string for the click listener.
            button.setTag(String.valueOf(buttonIndex));
            row.addView(button);
            button.setOnClickListener(new ViewClickListener(this, container, 8));
        }
        return row;
    }

    public final void showEmoticonOverlay() {
        // Only a GONE view triggers the update, so repeated calls while it is visible do not queue
        // more updaters.
        if (this.avatarView2 != null && this.avatarView2.getVisibility() == View.GONE) {
            this.avatarView2.setVisibility(View.VISIBLE);
            new Handler(Looper.getMainLooper()).postDelayed(new BroadcastViewUpdater(this, 0), 500);
        }
    }

    public final void resetFaceEffectMode() {
        if (cameraHolder != null && cameraHolder.active) {
            cameraHolder.setMode(0);
        }
    }

    public final void showProfileView(BaseModel source) {
        try {
            Booking info;
            ChatMessage2 message;
            if (source instanceof Booking) {
                info = (Booking) source;
                message = null;
            } else {
                // Any source that is not a Booking is cast to ChatMessage2. Another type throws,
                // and the catch below reports it.
                message = (ChatMessage2) source;
                info = convertToStreamInfo(message);
            }
            // The current user's own profile is never shown.
            if (AppHelper.isCurrentUser(info.getBookingId())) {
                return;
            }
            View profileView = activity.getLayoutInflater().inflate(R.layout.broadcast_profile_view, null);
            profileView.setOnClickListener(new BroadcastActionListener(this, 10));
            profileView.findViewById(R.id.broadcast_profile_bg).setOnClickListener(new ActionClickListener(9));
            // The emoji button appears only for a chat message that has both text and an emoji.
            if (source instanceof ChatMessage2 && !AppUtils.isBlank(message.getText()) && message.getEmoji() != null) {
                ImageView emojiView = (ImageView) profileView.findViewById(R.id.broadcast_profile_emoji);
                emojiView.setVisibility(View.VISIBLE);
                emojiView.setOnClickListener(new ItemClickListener(this, message, 2));
            }
            ImageViewObserver profileImage = (ImageViewObserver) profileView.findViewById(R.id.broadcast_profile_image);
            String imageUrl = AppHelper.getStoredBaseUrl() + "/image?fileId=" + info.getParentId() + "&avatarId=" + info.getOwnerId() + "&personId=" + info.getBookingId() + "&sex=" + info.getUrl() + "&smallImage=true&circle=true";
            profileImage.setImageChangeListener(new CallbackTask(this, 10, profileImage, info));
            ((ImageLoader) MainActivity.globals.imageLoader).loadImage(imageUrl, profileImage, "circle");
            profileView.findViewById(R.id.broadcast_profile_vip).setVisibility(info.isGift() ? View.VISIBLE : View.GONE);
            TextView nameView = (TextView) profileView.findViewById(R.id.broadcast_profile_name);
            TextView locationView = (TextView) profileView.findViewById(R.id.broadcast_profile_location);
            ViewHelper.applyTextFix(nameView);
            nameView.setText(AppUtils.formatFullName(info.getName(), info.getAge(), info.isVisible()));
            // Location is shown only when subtitle and region are both non-blank, joined as
            // "subtitle, region".
            if (!AppUtils.isBlank(info.getSubtitle()) && !AppUtils.isBlank(info.getRegion())) {
                locationView.setVisibility(View.VISIBLE);
                locationView.setText(info.getSubtitle() + ", " + info.getRegion());
            } else {
                locationView.setVisibility(View.GONE);
            }
            // For the broadcaster's own entry, the summary uses the broadcast's self record
            // instead of the converted info.
            Booking self = info.getBookingId() != null && info.getBookingId().equals(this.broadcast.getUserId()) ? this.broadcast.getSelf() : info;
            RelativeLayout wrapper = (RelativeLayout) profileView.findViewById(R.id.broadcast_follow_wrapper);
            wrapper.removeAllViews();
            wrapper.addView(ViewHelper.createProfileSummaryView(this.activity, self, "L"));
            boolean isModerator = this.broadcast.isModerator(info.getBookingId());
            Participant participant = this.broadcast;
            boolean isGroupOwner = participant != null
                    && participant.getHost() != null
                    && info.getBookingId() != null
                    && info.getBookingId().equals(participant.getHost().getUserId());
            boolean canModerate = this.broadcast.isModerator(SessionState.DEFAULT.account.getBookingId());
            // Kick-out is offered to moderators, to the host, or to an account whose isCancelled
            // is true.
            if (canModerate || isHost() || SessionState.DEFAULT.account.isCancelled()) {
                profileView.findViewById(R.id.broadcast_profile_kickout).setVisibility(View.VISIBLE);
                TextView moderatorView = (TextView) profileView.findViewById(R.id.broadcast_profile_make_moderator);
                // The moderator toggle is shown only when the viewer is not a moderator, and never
                // on the viewer's own profile.
                if (!canModerate && !info.getBookingId().equals(SessionState.DEFAULT.account.getBookingId())) {
                    moderatorView.setVisibility(View.VISIBLE);
                    if (isModerator) {
                        moderatorView.setText(AppUtils.getString(R.string.broadcast_remove_moderator));
                    } else {
                        moderatorView.setText(AppUtils.getString(R.string.broadcast_make_moderator));
                    }
                    moderatorView.setOnClickListener(new ModeratorClickListener(this, isModerator, info));
                }
                profileView.findViewById(R.id.broadcast_profile_kickout).setOnClickListener(new KickMemberClickListener(this, info, canModerate, isGroupOwner));
            } else {
                profileView.findViewById(R.id.broadcast_profile_kickout).setVisibility(View.GONE);
                profileView.findViewById(R.id.broadcast_profile_make_moderator).setVisibility(View.GONE);
            }
            View blockView = profileView.findViewById(R.id.broadcast_profile_block);
            if (canModerate || isHost()) {
                boolean isBlocked = false;
                // Blocked state is known only from a chat message. For a Booking source, the label
                // keeps its layout text and isBlocked stays false.
                if (message != null) {
                    if (message.isBlocked()) {
                        isBlocked = true;
                        ((TextView) blockView).setText(R.string.profile_menu_unblock);
                    } else {
                        ((TextView) blockView).setText(R.string.profile_menu_block);
                    }
                }
                blockView.setVisibility(View.VISIBLE);
                blockView.setOnClickListener(new BlockClickListener(this, isGroupOwner, info, canModerate, isBlocked));
            } else {
                blockView.setVisibility(View.GONE);
            }
            profileView.findViewById(R.id.broadcast_profile_report).setOnClickListener(new ActionClickListener2(this, 9, message, info));
            ProfileActionListener profileAction = new ProfileActionListener(this, info, 0);
            profileView.findViewById(R.id.broadcast_profile_wrapper).setOnClickListener(profileAction);
            profileView.findViewById(R.id.broadcast_profile_image).setOnClickListener(profileAction);
            profileView.findViewById(R.id.broadcast_profile_sendmsg).setOnClickListener(new ProfileActionListener(this, info, 1));
            TextView addMemberView = (TextView) profileView.findViewById(R.id.broadcast_profile_addtofav);
            addMemberView.setText("+ " + AppUtils.getString(R.string.relation_follow));
            addMemberView.findViewById(R.id.broadcast_profile_addtofav).setOnClickListener(new ProfileActionListener(this, info, 2));
            View textWrapper = profileView.findViewById(R.id.broadcast_private_text_wrapper);
            EditText privateText = (EditText) profileView.findViewById(R.id.broadcast_private_text_msg);
            ImageView privateSend = (ImageView) profileView.findViewById(R.id.broadcast_private_send_msg);
            View challengeButton = profileView.findViewById(R.id.broadcast_profile_roulette_icon);
            // The challenge button is shown only to the host viewing someone else.
            if (isHost() && !info.getBookingId().equals(SessionState.DEFAULT.account.getBookingId())) {
                challengeButton.setVisibility(View.VISIBLE);
                challengeButton.setOnClickListener(new ProfileActionListener(this, info, 3));
            } else {
                challengeButton.setVisibility(View.GONE);
            }
            privateText.setCursorVisible(false);
            privateText.setOnTouchListener(new TouchListener(this, privateText, textWrapper, privateSend));
            privateText.addTextChangedListener(new TextChangeWatcher(1));
            privateSend.setOnClickListener(new FormClickListener(this, privateText, (ViewGroup) profileView, info, textWrapper, privateSend));
            AppUtils.loadCountryFlag((ImageView) profileView.findViewById(R.id.broadcast_profile_flag), info.getRegion(), false);
            showProfileMenu(profileView, info, isGroupOwner);
            profileView.setTag("profile");
            setRoundedOutline(profileView, R.color.full_transparent, 0);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    public final void setFaceEffectMode(boolean enabled) {
        if (this.cameraHolder != null) {
            // Enabled selects mode 2 and disabled selects mode 0.
            this.cameraHolder.setMode(enabled ? 2 : 0);
        }
    }

    public final void updateAudioState(boolean audioOnly) {
        // Views are updated even when there is no broadcast to record the flag on.
        setVideoVisible(audioOnly);
        if (this.broadcast != null) {
            this.broadcast.setAudioOnly(audioOnly);
        }
    }

    public final void setGradientBackground(View target, GradientDrawable.Orientation direction) {
        int startColor = mainActivity.getResources().getColor(androidx.appcompat.R.color.material_grey_900);
        int endColor = mainActivity.getResources().getColor(R.color.material_grey_500);

        GradientDrawable background = new GradientDrawable();
        background.setOrientation(direction);
        // Alpha 150 of 255 makes both gradient colours roughly 59% opaque.
        background.setColors(new int[] {
                ColorUtils.setAlphaComponent(startColor, 150),
                ColorUtils.setAlphaComponent(endColor, 150)
        });
        background.setShape(GradientDrawable.RECTANGLE);
        // The stroke is 2 px of the lightest grey at alpha 90. With a 120 px corner radius, views
        // up to 240 px tall get fully rounded ends.
        background.setStroke(2, ColorUtils.setAlphaComponent(activity.getResources().getColor(androidx.appcompat.R.color.material_grey_50), 90));
        background.setCornerRadius(120);
        target.setBackground(background);
    }

    public final void toggleAudioOnly(final MenuItem menuItem, boolean userInitiated) {
        try {
            // A user-initiated call always switches to audio-only. Otherwise the call flips the
            // current audio-only state.
            if (userInitiated) {
                applyAudioMode(menuItem, true);
                return;
            }
            if (!this.broadcast.isAudioOnly()) {
                applyAudioMode(menuItem, true);
                return;
            }
            applyAudioMode(menuItem, false);
        } catch (Throwable ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    public final void applyAudioMode(final MenuItem menuItem, boolean enabled) {
        // Enabling does all its work here. Disabling only updates the title, flag and service, and
        // passes a CallbackDispatcher to the service for the rest.
        if (enabled) {
            clearDrawing();
            // The title now offers the opposite action, audio and video.
            menuItem.setTitle(AppUtils.getString(R.string.broadcast_audio_and_video));
            this.broadcast.setAudioOnly(true);
            this.activity.getActiveService().serviceHelper.setAudioOnlyMode(true, null);
            requestManager.sendRaw("<audioOnly>true</audioOnly>");
            updateAudioState(true);
            getFaceMaskSettings().reset();
            resetFaceEffectMode();
            return;
        }
        menuItem.setTitle(AppUtils.getString(R.string.broadcast_audio_only));
        this.broadcast.setAudioOnly(false);
        this.activity.getActiveService().serviceHelper.setAudioOnlyMode(false, new CallbackDispatcher(this, 18));
    }

    public final void updateChatGridBackground(boolean isActive) {
        // With neither the request manager enabled nor a private request active, isActive is
        // ignored and the plain chat background is applied.
        if (!((BroadcastStateHolder) getRequestManager()).enabled
                && !getPrivateRequestHelper().isActive()) {
            setChatBackground(chatBackgroundEnabled);
            return;
        }

        View gridWrapper = activity.findViewById(R.id.broadcast_chat_grid_wrapper);
        if (isActive) {
            gridWrapper.setBackground(ContextCompat.getDrawable(activity.getApplicationContext(),
                    R.drawable.rounded_background_level1));
        } else {
            setChatBackground(chatBackgroundEnabled);
        }
    }

    public final void applyCameraFilter(BroadcasterService service, boolean isPrivate) {
        try {
            // Private streams get a blur in RTMP mode and the SKETCH camera filter otherwise.
            if (isPrivate) {
                if (this.activity.isRtmpMode) {
                    activity.getCurrentSource().setEffectType(EffectType.BLUR);
                    return;
                }
                MagicFilterType filterType = MagicFilterType.valueOf(MagicFilterType.SKETCH.name());
                if (filterType != null) {
                    service.serviceHelper.camera.switchCameraFilter(filterType, null);
                    return;
                }
                return;
            }
            // Leaving private mode removes the blur in RTMP mode. Otherwise GRAPHIC is used while
            // the live source has effects, and BEAUTY when it has none.
            if (this.activity.isRtmpMode) {
                activity.getCurrentSource().removeEffect(EffectType.BLUR);
                return;
            }
            if (this.activity.isLiveSourceActive() && this.activity.getCurrentSource().effects.size() > 0) {
                MagicFilterType filterType = MagicFilterType.valueOf(MagicFilterType.GRAPHIC.name());
                if (filterType != null) {
                    service.serviceHelper.camera.switchCameraFilter(filterType, null);
                    return;
                }
                return;
            }
            MagicFilterType filterType = MagicFilterType.valueOf(MagicFilterType.BEAUTY.name());
            if (filterType != null) {
                service.serviceHelper.camera.switchCameraFilter(filterType, null);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    public final void updateCountryFilterLabel() {
        try {
            TextView filterLabel = (TextView) activity.findViewById(R.id.broadcast_country_filter_label);
            String allowCountries = this.countryFilter.settings.getString("BROADCAST_COUNTRY_FILTER_ALLOWED");
            String blockCountries = this.countryFilter.settings.getString("BROADCAST_COUNTRY_FILTER_BLOCKED");
            // An allow list takes precedence over a block list, and only one count is shown.
            if (!AppUtils.isBlank(allowCountries)) {
                // The count is the number of comma-separated entries, so "US,DE,FR" gives 3. A
                // trailing comma adds nothing, since split drops trailing empty strings.
                int count = allowCountries.split(",").length;
                filterLabel.setText(AppUtils.getString(R.string.broadcast_country_filter_allowed) + "(" + count + ")");
            } else if (!AppUtils.isBlank(blockCountries)) {
                int count = blockCountries.split(",").length;
                filterLabel.setText(AppUtils.getString(R.string.broadcast_country_filter_blocked) + "(" + count + ")");
            } else {
                filterLabel.setText(AppUtils.getString(R.string.broadcast_country_filter));
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }

    }

    public final void updateUserState(Long userId, boolean audioOnly, boolean isSelf) {
        try {
            Participant broadcastUser = DeviceSettings.getParticipant(userId);
            if (broadcastUser != null) {
                broadcastUser.setAudioOnly(audioOnly);

                // The flag is always updated. The player is muted only for other users, or for
                // this user when isSelf is true.
                if (!SessionState.DEFAULT.account.getBookingId().equals(userId) || isSelf) {
                    BroadcastPlayer player = this.activity.findSlotByProfileId(userId);
                    if (player != null) {
                        player.setMuted(audioOnly);
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    public final void updateHintText(boolean enabled) {
        String messageType = AppUtils.getString(this.activity, R.string.text_type_message);
        // Unit 2 is scaled pixels. The disabled hint is 13 sp with "..." removed; the enabled hint
        // is 14 sp.
        if (!enabled) {
            this.messageHintView.setTextSize(2, 13.0F);
            messageType = messageType.replace("...", "");
        } else {
            this.messageHintView.setTextSize(2, 14.0F);
        }
        this.messageHintView.setHint(messageType);
    }

    public final void sendMessageWithFile(ChatMessage2 message, String description2, File imageFile, File largeImage, String imageSize, String imageText, boolean fullSize) {
        ChatMessage chat = new ChatMessage(0);
        chat.setCaption(description2);
        chat.setBody(imageText);
        // largeImage becomes the file and imageFile the thumbnail. The imageSize argument is
        // stored as the MIME type.
        chat.setFile(largeImage);
        chat.setThumbnail(imageFile);
        chat.setMimeType(imageSize);
        chat.setImage(fullSize);
        message.attach(chat);
        // The second argument is the inverse of fullSize.
        addMessage(message, !fullSize, true);
    }
}
