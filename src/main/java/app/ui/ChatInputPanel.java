/*
 * Runs the message input bar under a chat: typing, sending text, stickers, GIFs, photos, contact
 * cards and voice or video clips, editing a sent message, reactions, and the tools and emoticon
 * panels. Outgoing content goes through one path: a send method builds HTML-like text,
 * createMessage wraps it in a ChatRecord stamped with the own account, and dispatchMessage adds
 * subject tags and sends it. It sends either through the request manager or as server request 27,
 * whose URL onPreExecute builds and whose failure onPostExecute handles. init must run first,
 * because it binds the views, helpers and listeners that almost every other method reads. Shared
 * state lives in public fields, such as visible, editingActive, the mic button's tag and
 * messageType.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import com.giphy.sdk.core.models.Media;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.custom.AnimatorBuilder;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.ChatRecord;
import com.mobile.eris.model.Container;
import com.mobile.eris.model.ProfilePhoto;
import com.mobile.eris.model.ServerResponse;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import java.io.Serializable;
import java.util.ArrayList;

import app.audio.transcode.AudioModeRunnable;
import app.base2.ActivityStack;
import app.base2.BaseGridController;
import app.base2.BaseItemAdapter;
import app.base2.SessionState;
import app.broadcast.BroadcastChatController;
import app.broadcast2.BroadcastController;
import app.galrovex.GalroVexController;
import app.call.ActionClickListener;
import app.call.ActionDispatcher;
import app.call.ClickDispatcher;
import app.call.MediaRequester;
import chat.giphy.GiphyPanel;
import app.chat.request.ResponseHandler;
import app.storage.ImageLoader;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.DataCacheManager;
import app.util.DateUtils;
import app.util.PurchaseCallback;
import app.util.DeviceInfo2;
import helpers.ValueUtils;
import tooltip.BannerPlacement;

public final class ChatInputPanel implements ResponseHandler, Serializable {

    /**
     * Set by init only when the top coordinator view is the chat activity's. When true, the code
     * uses the open chat's presenter for replies, the list and unread counts, and the ads layout
     * is toggled. When false, the panel is assumed to sit outside that chat, and the cached chat
     * data is used instead.
     */
    public boolean adsEnabled = false;
    public ChatPhotoController attachmentHelper = null;
    public EmoticonPanel pendingHelper = null;
    public GiphyPanel stickerHelper = null;

    public View rootView = null;
    public Long targetProfileId;

    public InputWatcher textWatcherHelper;
    public boolean initialized = false;
    /**
     * Last typing state sent by sendTypingStatus. Null until the first call. After false has been
     * stored, sendTypingStatus returns early on every later call.
     */
    public Boolean recordingFlag = null;

    /**
     * True while the bottom panel (photo, emoticon or integrated layout) is open. Set only by
     * setPanelVisible, and read by the pause, resume and back handlers.
     */
    public boolean visible;

    public final DismissAnimationListener animationListener = new DismissAnimationListener(this, 0);

    /**
     * When true, animatePanelSlide shows the send button and slides the right-hand tools out. When
     * false, it restores them.
     */
    public boolean recordingActive;

    /**
     * Stops animatePanelSlide from starting a second slide while it is set. It is set just before
     * each slide animation starts.
     */
    public boolean slidingOut;

    public Intent pendingIntent = null;
    public MediaRequester voiceRecorder;
    public ImageView attachButton;
    public ImageView cameraButton;
    public ViewGroup rightToolLayout;
    public EditText messageEditText;
    public ImageView sendButton;
    public boolean editingActive;
    /**
     * The record being edited. It is valid only while editingActive is true, and sendText reuses
     * it in place of a new record.
     */
    public ChatRecord editingMessage;
    public ViewGroup emoticonLayout;
    public ImageView micButton;
    public ImageView emojiButton;
    public ImageView recordButton;
    public TextView recordTimeText;
    public long recordStartTime;
    /**
     * Resting X of the right tool layout, the point the slide-back animation returns to. It stays
     * 0 until a slide-out re-anchors it, and while it is 0 no slide-back runs.
     */
    public float slideOffset = 0.0F;
    /**
     * Built by showToolsMenu. It is dismissed on pause, on back and by dismissToolsAndEmoticons,
     * each time only after a null check.
     */
    public RevealPopup toolsPopup;
    public String sourceText;
    /**
     * When null, checkCoinFilter never prompts, so every sticker goes straight out.
     */
    public String memberSetText;

    public RecordingTimer recordTimer;
    /**
     * Extra id of the last record built by createMessage. A failed request 27 removes this message
     * from the list.
     */
    public Long lastMessageId;
    public int chatMode;
    public ChatActivity chatActivity;
    public ShimmerTextView slideCancelText;

    public Shimmer recordShimmer;
    public float touchStartX;
    public float touchStartY;
    public int slideThreshold;
    public RelativeLayout containerLayout;
    public int slideDistance;

    public GalroVexController pendingMessageType = null;
    /**
     * Type and subtype of the last message dispatched or sticker offered. checkCoinFilter reads
     * them to decide on the balance update, and the contact card reuses the subtype.
     */
    public String messageType = null;
    public String messageSubType = null;

    /**
     * Shared instance, created on the first getInstance call and handed back on every later one.
     */
    public static ChatInputPanel instance;

    public static ChatInputPanel getInstance() {
        if (instance == null) {
            instance = new ChatInputPanel();
        }
        return instance;
    }

    /**
     * With ads on and the panel closed, pausing shows the ads strip again. Any open tools popup is
     * dismissed, and so is the emoticon selection.
     */
    public final void onHostPause() {
        if (adsEnabled && !visible) {
            rootView.findViewById(R.id.chat_ads_layout).setVisibility(View.VISIBLE);
        }

        if (toolsPopup != null && toolsPopup.isShowing()) {
            toolsPopup.dismiss();
        }

        if (!visible) {
            hideEmoticonPanel();
        }
    }

    /**
     * The int parameter is not read. Resuming hides the ads strip when ads are on, and closes the
     * emoticon selection unless the bottom panel is open.
     */
    public final void onHostResume(int overflow) {
        if (adsEnabled) {
            rootView.findViewById(R.id.chat_ads_layout).setVisibility(View.GONE);
        }

        if (!visible) {
            hideEmoticonPanel();
        }
    }

    /**
     * The shift is the camera button's measured width plus 10 dp. For example, a 120 px button and
     * a 30 px margin give a 150 px slide. If the layout has drifted more than that from
     * slideOffset, its current X becomes the new resting point, so the slide never compounds past
     * one shift.
     */
    public static void animatePanelSlide(ChatInputPanel fragment) {
        int margin = AppUtils.dpToPx(fragment.rightToolLayout.getContext(), 10);
        DismissAnimationListener listener = fragment.animationListener;
        if (fragment.recordingActive) {
            // Passing 0 always shows the send button and hides the microphone.
            fragment.updateSendButton(0);
            if (!fragment.slidingOut) {
                fragment.slidingOut = true;
                float shift = fragment.cameraButton.getMeasuredWidth() + margin;
                if (Math.abs(fragment.rightToolLayout.getX() - fragment.slideOffset) > shift) {
                    fragment.slideOffset = fragment.rightToolLayout.getX();
                }
                float target = fragment.slideOffset + shift;
                AnimatorBuilder builder = new AnimatorBuilder(fragment.rightToolLayout);
                builder.addPropertyValue(View.X, target);
                builder.addListener(listener);
                builder.setDuration(100L);
                builder.start();
            }
        } else {
            // Passing 8 shows the microphone instead, but only while the text box is blank.
            fragment.updateSendButton(8);
            // A slide-back runs only if a resting point was recorded earlier, since slideOffset
            // starts at 0.
            if (!fragment.slidingOut && fragment.slideOffset > 0.0F) {
                fragment.slidingOut = true;
                AnimatorBuilder builder = new AnimatorBuilder(fragment.rightToolLayout);
                builder.addPropertyValue(View.X, fragment.slideOffset);
                builder.addListener(listener);
                builder.setDuration(100L);
                builder.start();
            }
        }
    }

    /**
     * Closes both overlays at once. The emoticon selection is hidden only if it is showing, and
     * the popup is dismissed only if it was ever built.
     */
    public static void dismissToolsAndEmoticons(ChatInputPanel fragment) {
        fragment.hideEmoticonPanel();
        RevealPopup popup = fragment.toolsPopup;
        if (popup != null) {
            popup.dismiss();
        }
    }

    /**
     * Asks for the camera permission only when checkVipPermission allows it. The answer goes to
     * SharedCallback kind 10. Any failure is reported instead of thrown.
     */
    public static void requestCameraAccess(ChatInputPanel fragment) {
        try {
            if (fragment.checkVipPermission()) {
                ActivityStack.getTopActivity().requestPermission(new String[]{"android.permission.CAMERA"},
                        new callbacks.SharedCallback(fragment, 10));
            }
        } catch (Throwable e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Inflates the tools menu, wires each item to a ChatToolClickListener kind (gallery 4, camera
     * 5, location 6, gift 7, speak 0, video message 1) or a ClickDispatcher for contacts. It then
     * configures a RevealPopup anchored on the attach button and stores it in toolsPopup without
     * showing it.
     */
    public static void showToolsMenu(ChatInputPanel fragment, BaseActivity activity, ViewGroup anchorLayout) {
        int menuWidth = AppUtils.dpToPx(activity, 280);
        ViewGroup menuView = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.chat_bottom_tools_menu, null);
        menuView.findViewById(R.id.msg_tools_gallery).setOnClickListener(new ChatToolClickListener(fragment, 4));
        menuView.findViewById(R.id.msg_tools_camera).setOnClickListener(new ChatToolClickListener(fragment, 5));
        View locationView = menuView.findViewById(R.id.msg_tools_location);
        DeviceInfo2 checker = DeviceInfo2.INSTANCE;
        // The location and speak items are both hidden when Google Play services are unavailable.
        if (DeviceInfo2.isGooglePlayAvailable()) {
            locationView.setOnClickListener(new ChatToolClickListener(fragment, 6));
        } else {
            locationView.setVisibility(View.GONE);
        }
        View giftView = menuView.findViewById(R.id.msg_tools_gift);
        ChatActivity chatActivity = fragment.chatActivity;
        Booking profile;
        SessionState session;
        // The gift item appears only in a chat whose profile allows gifts, when the settings name
        // a support profile, and when the chat partner is not that support profile. Otherwise it
        // is removed from the menu.
        if (chatActivity != null && (profile = chatActivity.profile) != null && !profile.isGiftBlocked()
                && (session = SessionState.DEFAULT).settings.getSupportProfile().getBookingId() != null
                && !session.settings.getSupportProfile().getBookingId().equals(fragment.targetProfileId)) {
            giftView.setOnClickListener(new ChatToolClickListener(fragment, 7));
        } else {
            giftView.setVisibility(View.GONE);
        }
        menuView.findViewById(R.id.msg_tools_contact).setOnClickListener(new ClickDispatcher(fragment, activity, 2));
        View speakView = menuView.findViewById(R.id.msg_tools_speak);
        if (DeviceInfo2.isGooglePlayAvailable()) {
            speakView.setOnClickListener(new ChatToolClickListener(fragment, 0));
        } else {
            speakView.setVisibility(View.GONE);
        }
        menuView.findViewById(R.id.msg_tools_videomessage).setOnClickListener(new ChatToolClickListener(fragment, 1));
        int mode = fragment.chatMode;
        ImageView anchorView = fragment.attachButton;
        RevealPopup popup = new RevealPopup(activity);
        popup.animating = false;
        try {
            popup.anchorParent = anchorLayout;
            popup.anchor = anchorView;
            popup.contentContainer = menuView;
            popup.host = activity;
            // The chat mode is passed as the popup's vertical threshold, and 280 dp as its minimum
            // height.
            popup.anchorYThreshold = mode;
            popup.minHeight = menuWidth;
            popup.screenSize = AppUtils.getScreenSize(activity);
            popup.parentLayout = (ViewGroup) activity.findViewById(android.R.id.content);
            popup.verticalOffset = AppUtils.dpToPx(activity, 1);
            // A failure while setting the window options is reported, and the popup is still
            // stored with its layout fields set.
            try {
                popup.setSoftInputMode(5);
                popup.setBackgroundDrawable(null);
                popup.setOutsideTouchable(true);
                popup.setTouchInterceptor(new PopupTouchListener(popup, 1));
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, true);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
        fragment.toolsPopup = popup;
    }

    /**
     * Returns false, and shows the VIP or verify-photo dialog, only in a group chat whose settings
     * require VIP when the account is neither VIP nor referenced as "VE". The dialog is skipped if
     * the activity is finishing, but false is still returned. Any exception lets the action go
     * ahead with true.
     */
    public final boolean checkVipPermission() {
        try {
            if (chatActivity != null && chatActivity.isGroupChat()) {
                SessionState session = SessionState.DEFAULT;
                if (session.settings.isGroupVipRequired() && !session.account.isVip()
                        && !"VE".equals(session.account.getReference())) {
                    final BaseActivity activity = ActivityStack.getTopActivity();
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedDialog);
                    builder.setPositiveButton(AppUtils.getString(R.string.account_activate_vip), new DialogClickListener(activity, 1))
                            .setNegativeButton(AppUtils.getString(R.string.verify_photo), new DialogClickListener(activity, 0));
                    builder.setMessage(AppUtils.getString(R.string.group_message_resriction));
                    if (!activity.isFinishing()) {
                        builder.create().show();
                    }
                    return false;
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
        return true;
    }

    /**
     * Returns true when it has shown the coin-filter dialog, which means the caller must not send:
     * the dialog's confirm listener then holds the HTML. Returns false, so the caller sends at
     * once, when memberSetText or the coin filter is missing, when the open chat already holds a
     * message from the other side, or on any exception.
     */
    public final boolean checkCoinFilter(String html, boolean gift) {
        try {
            if (memberSetText == null) {
                return false;
            }
            SessionState session = SessionState.DEFAULT;
            if (session.settings.getCoinFilter() == null) {
                return false;
            }
            if (adsEnabled) {
                try {
                    ChatActivity chat = chatActivity;
                    if (chat != null) {
                        BaseGridController presenter = chat.presenter;
                        if (presenter != null) {
                            try {
                                // An item that is not a ChatRecord throws inside this inner try.
                                // That exception is reported, and the check moves on to showing
                                // the dialog.
                                if (presenter.adapter.items != null) {
                                    final Long selfBookingId = SessionState.DEFAULT.account.getBookingId();
                                    if (selfBookingId != null) {
                                        for (Object obj : presenter.adapter.items) {
                                            // No prompt once the chat holds a message from the other side
                                            if (!selfBookingId.equals(((ChatRecord) obj).getSenderId())) {
                                                return false;
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                CrashReporter.instance.reportSafely(e, true);
                            }
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return false;
                }
            }
            BaseActivity activity = ActivityStack.getTopActivity();
            PurchaseCallback.getPurchaseInstance().applyLocale(activity);
            // Types "G" and "S" mark a balance change and a lottery for the confirm listener. For
            // a gift of either type, the subtype must parse as an int, or the
            // NumberFormatException makes the method return false.
            final boolean changeBalance = "G".equals(messageType);
            final boolean lottery = "S".equals(messageType);
            if (gift && (changeBalance || lottery)) {
                BroadcastChatController.addCount(session.account.getBookingId(), Integer.parseInt(messageSubType));
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedDialog);
            builder.setPositiveButton(AppUtils.getString(R.string.general_yes), new CoinBalanceConfirmListener(ChatInputPanel.this, changeBalance, lottery, html, activity))
                    .setNegativeButton(AppUtils.getString(R.string.general_no), new DialogActionListener(0));
            View titlelayout = activity.getViewFromLayout(Integer.valueOf(R.layout.msg_paid_view), null);
            // A gift prompt shows the VIP membership title and an upgrade link. Any other prompt
            // shows the has-filter notice.
            if (gift) {
                ((TextView) titlelayout.findViewById(R.id.msg_filter_coin_title)).setText(AppUtils.getString(R.string.account_vip_membership));
                titlelayout.findViewById(R.id.msg_filter_upgrade).setVisibility(View.VISIBLE);
                titlelayout.findViewById(R.id.msg_filter_upgrade).setOnClickListener(new ActionClickListener(activity, 1));
            } else {
                titlelayout.findViewById(R.id.msg_filter_coin_hasfilter).setVisibility(View.VISIBLE);
            }
            TextView filterText = (TextView) titlelayout.findViewById(R.id.msg_filter_coin_memberset);
            TextView descriptionText = (TextView) titlelayout.findViewById(R.id.msg_filter_coin_description);
            filterText.setText(memberSetText);
            descriptionText.setText(AppUtils.getStringWithArg(activity, R.string.msg_filter_coin_description, session.settings.getCoinFilter()));
            builder.setView(titlelayout);
            AlertDialog dialog = builder.create();
            if (!activity.isFinishing()) {
                dialog.show();
            }
            return true;
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
        return false;
    }

    /**
     * Handles back in priority order: cancel an edit (only on key down), then close the tools
     * popup, then close the bottom panel. Returns true when one of them consumed the press.
     */
    public final boolean onBackPressed(boolean keyDown) {
        boolean result = false;
        if (editingActive && keyDown) {
            stopEditing(false); // Cancel editing message
            return true;
        } else {
            PopupWindow popup = toolsPopup;
            if (popup != null && popup.isShowing()) {
                toolsPopup.dismiss();
                return true;
            }
            if (visible) {
                setPanelVisible(null, false);
                result = true;
            }
            popup = toolsPopup;
            if (popup != null && popup.isShowing()) {
                toolsPopup.dismiss();
                return true;
            }
            return result;
        }
    }

    /**
     * If the text box is not bound yet, UiRunnable kind 2 is posted to the main looper one second
     * later. Otherwise the tooltip is anchored above the box.
     */
    public final void showEditHint() {
        EditText editText = this.messageEditText;
        if (editText == null) {
            new Handler(Looper.getMainLooper()).postDelayed(new UiRunnable(ChatInputPanel.this, 2), 1000L);
        } else {
            AppHelper.showTooltip(editText, AppUtils.getString(R.string.msg_filter_coin_title), BannerPlacement.TOP);
        }
    }

    /**
     * Puts the box into edit mode. It loads the text, swaps the send icon for the edit-ok icon,
     * hides the right tools, and adds an edit bar above the bottom layout. editingActive is set
     * last, so if any step throws, the panel stays out of edit mode.
     */
    public final void startEditing(ChatRecord record, String text) {
        try {
            editingMessage = record;
            messageEditText.setText(text);
            sendButton.setImageDrawable(chatActivity.getDrawable(R.drawable.icon_edit_ok));
            rightToolLayout.setVisibility(View.GONE);
            View toolView = chatActivity.getViewFromLayout(Integer.valueOf(R.layout.chat_edit_text), null);
            toolView.findViewById(R.id.chat_edit_close).setOnClickListener(new ChatToolClickListener(ChatInputPanel.this, 3));
            ViewGroup windowLayout = (ViewGroup) chatActivity.findViewById(R.id.chat_window_container);
            // stopEditing finds the bar again by this tag, so the two methods must use the same
            // string.
            toolView.setTag("msg-edit-tag");
            windowLayout.addView(toolView);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ABOVE, R.id.chat_bottom_layout);
            params.leftMargin = AppUtils.dpToPx(chatActivity, 6);
            params.rightMargin = AppUtils.dpToPx(chatActivity, 16);
            toolView.setLayoutParams(params);
            messageEditText.requestFocus();
            messageEditText.setFocusable(true);
            InputMethodManager imm = (InputMethodManager) messageEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(messageEditText, 0);
            editingActive = true;
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Does nothing unless an edit is active. It clears the text, restores the send icon and tools,
     * and removes the tagged edit bar. When notify is true it also refreshes the list so the
     * edited message is redrawn.
     */
    public final void stopEditing(boolean notify) {
        try {
            if (editingActive) {
                messageEditText.setText("");
                sendButton.setImageDrawable(chatActivity.getDrawable(R.drawable.icon_send));
                rightToolLayout.setVisibility(View.VISIBLE);
                ViewGroup windowLayout = (ViewGroup) chatActivity.findViewById(R.id.chat_window_container);
                View toolView = windowLayout.findViewWithTag("msg-edit-tag");
                if (toolView != null) {
                    windowLayout.removeView(toolView);
                }
                editingActive = false;
                if (notify) {
                    chatActivity.presenter.adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * The new text is merged into the record's subject under sb_mr. The record is then sent as
     * packet 35 with its extra id, saved, and the list refreshed. Any error is reported and the
     * local change may stay unsent.
     */
    public final void updateMessageText(ChatRecord record, String text) {
        try {
            MainActivity controller = (MainActivity) CallbackTask.getInstance().payload;
            record.setTitle(mergeReplyTags(record.getTitle(), text));
            controller.getRequestManager().buildAndSendChatMessage(targetProfileId, record.getContent(), null, record.getTitle(), record.getExtraId(), null, 35);
            chatActivity.presenter.persistMessages(false);
            chatActivity.presenter.adapter.notifyDataSetChanged();
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * The recording limit comes from the mic tag. "AS" uses the audio limit and "VS" the video
     * limit, both in seconds times 1000. For example, an audio limit of 60 gives 60000 ms, and any
     * other tag gives 1000 ms.
     */
    public static void startRecording(ChatInputPanel fragment) {
        fragment.setContainerBackground(R.drawable.rounded_corners_chat_bottom_profile_flat);
        ActivityStack.getTopActivity().vibrate();
        long duration;
        if ("AS".equals(fragment.micButton.getTag())) {
            duration = SessionState.DEFAULT.settings.getAudioLimit() * 1000L;
        } else if (!"VS".equals(fragment.micButton.getTag())) {
            duration = 1000L;
        } else {
            duration = SessionState.DEFAULT.settings.getVideoLimit() * 1000L;
        }

        // UiRunnable kind 1 runs on its own thread, so the layout changes below do not wait for
        // it.
        new Thread(new UiRunnable(fragment, 1)).start();

        // 顯示錄音相關View, 並更改動畫
        fragment.rootView.findViewById(R.id.chat_items_layout).setVisibility(View.GONE);
        fragment.rootView.findViewById(R.id.record_items_layout).setVisibility(View.VISIBLE);

        // 更改錄音按鈕的height/width/margin
        int height = AppUtils.dpToPx(fragment.rootView.getContext(), 80);
        int width = AppUtils.dpToPx(fragment.rootView.getContext(), 70);
        int margin = AppUtils.dpToPx(fragment.rootView.getContext(), 0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fragment.micButton.getLayoutParams();
        params.height = height;
        params.width = width;
        params.setMargins(0, 0, margin, 0);
        fragment.micButton.requestLayout();

        // 顯示錄音文字及slide時間
        fragment.recordTimeText.setVisibility(View.VISIBLE);
        fragment.slideCancelText.setVisibility(View.VISIBLE);
        fragment.recordButton.setImageResource(R.drawable.icon_recording);
        fragment.recordButton.setColorFilter(0);
        // Blinks the record icon from fully opaque to clear every 500 ms, reversing forever until
        // stopRecording clears the animation.
        Animation animation = new AlphaAnimation(1.0F, 0.0F);
        animation.setDuration(500L);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        fragment.recordButton.startAnimation(animation);

        // The limit is passed as both timer arguments.
        fragment.recordTimer = new RecordingTimer(fragment, duration, duration);
        fragment.recordTimer.start();

        fragment.recordShimmer.setDirection(1).setDuration(1000L).start(fragment.slideCancelText);
    }

    /**
     * Vibration and the background reset happen first. If the mic tag is neither "AS" nor "VS", no
     * recording is running and the method returns before changing anything else. Otherwise the tag
     * drops back to its idle form ("AS" to "AI", "VS" to "VI").
     */
    public static void stopRecording(ChatInputPanel fragment, boolean send) {
        ActivityStack.getTopActivity().vibrate();
        fragment.setContainerBackground(-1);
        if ("AS".equals(fragment.micButton.getTag())) {
            fragment.micButton.setTag("AI");
        } else if ("VS".equals(fragment.micButton.getTag())) {
            fragment.micButton.setTag("VI");
        } else {
            return;
        }

        // 開始停止/重置錄音及畫面, send: true-滑動取消錄音, false-放開並送出錄音
        new Thread(new AudioModeRunnable(1, fragment, send)).start();

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fragment.containerLayout.getLayoutParams();
        // This branch swaps the record icon for a black remove icon. It pushes the icon down to 50
        // dp, then animates the container's right margin to 0 over 400 ms and the icon's top
        // margin back to where it was over 100 ms.
        if (send) {
            fragment.recordButton.setImageResource(R.drawable.icon_remove);
            fragment.recordButton.setColorFilter(fragment.recordButton.getResources().getColor(R.color.black, null));

            LinearLayout.LayoutParams dParams = (LinearLayout.LayoutParams) fragment.recordButton.getLayoutParams();
            int fromMargin = dParams.topMargin;
            dParams.topMargin = AppUtils.dpToPx(fragment.rootView.getContext(), 50);
            fragment.recordButton.setLayoutParams(dParams);
            ValueAnimator animator = ValueAnimator.ofInt(params.rightMargin, 0);
            animator.setDuration(400L);
            animator.addUpdateListener(new BattleController(fragment, params, dParams, fromMargin));
            animator.start();

            animator = ValueAnimator.ofInt(dParams.topMargin, fromMargin);
            animator.setDuration(100L);
            animator.addUpdateListener(new AnimationUpdater(fragment, dParams, 1));
            animator.start();
        } else { // 顯示原始View, 並回復原始設定
            params.setMargins(0, 0, 0, 0);
            fragment.containerLayout.setLayoutParams(params);

            fragment.rootView.findViewById(R.id.chat_items_layout).setVisibility(View.VISIBLE);
            fragment.rootView.findViewById(R.id.record_items_layout).setVisibility(View.GONE);
        }
        fragment.recordTimeText.setVisibility(View.GONE);
        fragment.slideCancelText.setVisibility(View.GONE);

        // 更改錄音按鈕的height/width/margin
        int height = AppUtils.dpToPx(fragment.rootView.getContext(), 40);
        int margin = AppUtils.dpToPx(fragment.rootView.getContext(), 12);
        RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) fragment.micButton.getLayoutParams();
        rParams.height = height;
        rParams.width = height;
        rParams.setMargins(0, 0, margin, 0);
        fragment.micButton.setLayoutParams(rParams);

        // cancel所有adndroid動畫
        if (fragment.recordButton != null) {
            fragment.recordButton.clearAnimation();
        }
        if (fragment.slideCancelText != null) {
            fragment.slideCancelText.clearAnimation();
        }
        if (fragment.recordTimer != null) {
            fragment.recordTimer.cancel();
        }
        if (fragment.recordShimmer != null) {
            fragment.recordShimmer.cancel();
        }
    }

    /**
     * Flips the idle tag between "AI" (mic icon) and "VI" (camera icon). Any other tag leaves the
     * icon as it is. The button is then pushed 70 dp off the right edge and slid back to its old
     * margin over 200 ms, and a tooltip explains the action.
     */
    public static void toggleRecordMode(ChatInputPanel fragment) {
        if ("AI".equals(fragment.micButton.getTag())) {
            fragment.micButton.setTag("VI");
            fragment.micButton.setImageResource(R.drawable.icon_record_camera);
        } else if ("VI".equals(fragment.micButton.getTag())) {
            fragment.micButton.setTag("AI");
            fragment.micButton.setImageResource(R.drawable.icon_record_mic);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fragment.micButton.getLayoutParams();
        int oldMargin = params.rightMargin;
        params.rightMargin = AppUtils.dpToPx(fragment.micButton.getContext(), 70) * (-1);
        fragment.micButton.setLayoutParams(params);

        ValueAnimator animator = ValueAnimator.ofInt(params.rightMargin, oldMargin);
        animator.setDuration(200L);
        animator.addUpdateListener(new AnimationUpdater(fragment, params, 0));
        animator.start();

        AppHelper.showTooltip(fragment.micButton, AppUtils.getString(R.string.recording_action_info), BannerPlacement.TOP);
    }

    /**
     * Ignored until init has run. Every call hides the photo, emotion, item-selection and
     * integrated layouts first, so at most one of them, the one named by layoutId, is shown
     * afterwards.
     */
    public final void setPanelVisible(Integer layoutId, boolean visible) {
        if (!initialized) {
            return;
        }
        this.visible = visible;
        Context context = ActivityStack.getTopActivity();
        View photoLayout = rootView.findViewById(R.id.chat_photo_layout);
        photoLayout.setVisibility(View.GONE);

        View itemLayout = rootView.findViewById(R.id.chat_emotion_layout);
        itemLayout.setVisibility(View.GONE);
        itemLayout = rootView.findViewById(R.id.chat_item_selection_display);
        itemLayout.setVisibility(View.GONE);
        itemLayout = rootView.findViewById(R.id.chat_integrated_layout);
        itemLayout.setVisibility(View.GONE);

        RelativeLayout scrollView = (RelativeLayout) rootView.findViewById(R.id.message_bottom_scroll_view);
        int scrollVisibility = scrollView.getVisibility();
        EditText editText = (EditText) rootView.findViewById(R.id.message_text);
        View adView = rootView.findViewById(R.id.chat_ads_layout);
        if (visible) { // Show bottom panel
            // Close keyboard to show
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            scrollView.setVisibility(View.VISIBLE);
            // Focus is dropped from the text box for every panel except the emoticon layout, which
            // keeps the cursor for typing emoji.
            if (layoutId == null || layoutId != R.id.chat_emotion_layout) {
                editText.clearFocus();
                editText.setFocusable(false);
                editText.setFocusableInTouchMode(true);
            }
            updateSendButton(0);
            if (adView != null) {
                adView.setVisibility(View.GONE);
            }
            // Opening the panel also shows the emoticon selection. The emoji button then shows the
            // keyboard icon and its tag becomes "keyboard", which hideEmoticonPanel later resets
            // to null.
            if (emoticonLayout != null && emoticonLayout.getVisibility() == View.GONE) {
                emoticonLayout.setVisibility(View.VISIBLE);
                emojiButton.setImageDrawable(ResourcesCompat.getDrawable(emoticonLayout.getResources(), R.drawable.icon_keyboard, null));
                emojiButton.setTag("keyboard");
            }
        } else {
            updateSendButton(8);
            // Close bottom panel
            scrollView.setVisibility(View.GONE);
            if (adView != null) {
                adView.setVisibility(View.VISIBLE);
            }
            hideEmoticonPanel();
        }
        if (layoutId != null) {
            rootView.findViewById(layoutId).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        // Only on the profile screen is the go-to-chat button hidden while the panel is open and
        // shown again when it closes.
        if (context != null && context.getClass().getName().equals(ProfileActivity.class.getName())) {
            FloatingActionButton chatChoiceButton = (FloatingActionButton) rootView.findViewById(R.id.buttonGotoChat);
            if (chatChoiceButton != null) {
                if (visible) {
                    chatChoiceButton.hide();
                } else {
                    chatChoiceButton.show();
                }
            }
        }
        scrollVisibility = scrollView.getVisibility();
    }

    /**
     * Prefers the small fixed-width rendition and falls back to the full fixed-width one when the
     * small URL is empty. The size and id go into a giphy img tag sent as type "E".
     */
    public final void sendGif(Media media) {
        setPanelVisible(null, false);
        StringBuilder textBuilder = new StringBuilder();
        String url = media.getImages().getFixedWidthSmall().getGifUrl();
        int height = media.getImages().getFixedWidthSmall().getHeight();
        int width = media.getImages().getFixedWidthSmall().getWidth();
        if (AppUtils.isEmpty(url)) {
            url = media.getImages().getFixedWidth().getGifUrl();
            height = media.getImages().getFixedWidth().getHeight();
            width = media.getImages().getFixedWidth().getWidth();
        }
        textBuilder.append("<img m-type=\"giphy\" m-height=\"").append(height).append("\" m-width=\"").append(width).append("\" m-id=\"").append(media.getId()).append("\" src=\"").append(url).append("\" />");
        createMessage(null, targetProfileId, textBuilder.toString(), "E", null, 0);
    }

    /**
     * Builds one clickable span with an img per selected photo id, then the optional text in a
     * paragraph, and sends it all as one type "P" message. A photo is marked adult, and so blurred
     * with an adult flag in its URL, when special is set or the account's related photo with that
     * id has type "A".
     */
    public final ChatRecord sendImages(String extraValue, String content, boolean special, boolean verify) {
        setPanelVisible(null, false);
        StringBuilder textBuilder = new StringBuilder();
        boolean sendApproval = false;
        final String requestedExtra = extraValue;
        for (Long id : (ArrayList<Long>) attachmentHelper.selectedIds) {
            // The caller's extra value is restored for each id, because an approval value computed
            // for one photo must not carry over to the next.
            extraValue = requestedExtra;
            // adult photos are sent blurred
            boolean adult = special;
            if (SessionState.DEFAULT.account.getRelated() != null && SessionState.DEFAULT.account.getRelated().length > 0) {
                for (ProfilePhoto photo : SessionState.DEFAULT.account.getRelated()) {
                    if (id.equals(photo.getId()) && "A".equals(photo.getType())) {
                        adult = true;
                        break;
                    }
                }
            }
            // With no extra value, an approval flag is derived. A related photo whose role is not
            // "A", on an account whose url is "M", makes the photo adult and asks for the approval
            // notice. approved is true when verify is set or the photo's role is "A".
            if (extraValue == null) {
                try {
                    if ("M".equals(SessionState.DEFAULT.account.getUrl()) && SessionState.DEFAULT.account.getRelated() != null && SessionState.DEFAULT.account.getRelated().length > 0) {
                        for (ProfilePhoto photo : SessionState.DEFAULT.account.getRelated()) {
                            if (id.equals(photo.getId()) && !"A".equals(photo.getRole())) {
                                sendApproval = true;
                                adult = true;
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                boolean approved = verify;
                if (!verify) {
                    try {
                        if (SessionState.DEFAULT.account.getRelated() != null && SessionState.DEFAULT.account.getRelated().length > 0) {
                            for (ProfilePhoto photo : SessionState.DEFAULT.account.getRelated()) {
                                if (id.equals(photo.getId()) && "A".equals(photo.getRole())) {
                                    approved = true;
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.reportSafely(e, true);
                    }
                }
                extraValue = approved ? "approved=true" : "approved=false";
            }
            String specialText = "";
            String specialTag = "";
            if (adult) {
                specialText = "&amp;adult=true";
                specialTag = " class=\"blurimage\"  ";
            }

            StringBuilder result = new StringBuilder("<img src=\"");
            result.append(SessionState.DEFAULT.settings.getImageBaseUrl()).append("/image?fileId=").append(id).append("&amp;attachmentImage=true").append(specialText).append("&amp;").append(extraValue).append("\" ");
            String imageText = result.append(specialTag).append("  />").toString();
            textBuilder.append("<br/><span img-attach=\"T\" img-profileid=\"" + targetProfileId + "\" img-fileid=\"" + id + "\" onclick=\"openImageUrl(this);\" style=\"cursor: pointer;\"   >");
            textBuilder.append(imageText);
            textBuilder.append("</span><br/>");
        }
        if (!AppUtils.isEmpty(content)) {
            textBuilder.append("<br/><p>" + content + "</p><br/>");
        }
        ChatRecord result = createMessage(null, targetProfileId, textBuilder.toString(), "P", null, 0);
        ChatPhotoController photoController = this.attachmentHelper;
        if (sendApproval) {
            // show the approval notice at most every two minutes
            try {
                // The first send that needs approval only stamps the time and shows nothing. Later
                // ones show the notice if more than 120000 ms have passed since the stamp, then
                // restamp.
                if (photoController.lastApprovalNotice == null) {
                    photoController.lastApprovalNotice = DateUtils.currentTimeMillis();
                } else if (DateUtils.currentTimeMillis() - photoController.lastApprovalNotice > 120000L) {
                    photoController.showApprovalInfo((MainActivity) CallbackTask.getInstance().payload, true);
                    photoController.lastApprovalNotice = DateUtils.currentTimeMillis();
                }
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, true);
            }
        }
        return result;
    }

    /**
     * Stickers of any type but "G" go into the recent history. The type and subtype are stored
     * first, because checkCoinFilter reads them. Returns true only if the sticker was sent at
     * once. When the coin dialog is shown instead, it returns false and the dialog's confirm path
     * holds the text.
     */
    public final boolean sendSticker(int count, String uri, String type, String groupType) {
        StringBuilder result = new StringBuilder();
        result.append("<img gcnt=\"").append(count).append("\" src=\"").append(SessionState.DEFAULT.settings.getImageBaseUrl()).append("/img").append(uri).append("\"  />");
        String text = result.toString();
        if (!"G".equals(type)) {
            addStickerToHistory(uri);
        }
        final Long profileId = targetProfileId;
        messageType = type;
        messageSubType = groupType;
        boolean sent = false;
        if (!checkCoinFilter(text, false)) {
            createMessage(null, profileId, text, type, groupType, 0);
            sent = true;
        }
        return sent;
    }

    /**
     * Keeps a comma-terminated list of at most 200 recent URIs, newest first, with no repeats. For
     * example, a history of "b,c," and uri "c" gives ",b,c," with ",c," replaced to yield "b,",
     * and the result stored is "c,b,".
     */
    public static void addStickerToHistory(String uri) {
        try {
            String record = ((ImageLoader) MainActivity.services.preferences).getPref("STICKER_ITEM_HISTORY");
            String key = uri + ",";
            if (record == null) {
                record = "";
            } else if (record.contains(key)) {
                record = ("," + record).replace("," + key, ",").substring(1);
            }
            String[] keyList = (key + record).split(",");
            StringBuilder builder = new StringBuilder();
            int itemCount = 0;
            for (String item : keyList) {
                builder.append(item + ",");
                itemCount++;
                if (itemCount >= 200) {
                    break;
                }
            }
            ((ImageLoader) MainActivity.services.preferences).setPref("STICKER_ITEM_HISTORY", builder.toString());
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * A reaction (an emoji name) picked for a message (the reaction popup's ResultCallback kind 1):
     * kept in the message's subject (sb_mr, see mergeReplyTags), shown at once, sent to the server
     * (121 reactmsg) and to the other side over the socket (packet 35, under the message's id).
     */
    public final void updateExtraUrl(ChatRecord record, String emoji) {
        try {
            String subject = mergeReplyTags(record.getTitle(), emoji);
            record.setTitle(subject);
            chatActivity.presenter.refreshAdapter();
            chatActivity.presenter.persistMessages(false);
            Long me = SessionState.DEFAULT.account.getBookingId();
            Long other = chatActivity.isGroupChat() || record.getSenderId() == null ? chatActivity.profileId
                    : me.equals(record.getSenderId()) ? record.getReceiverId() : record.getSenderId();
            ((ImageLoader) MainActivity.services.requests).sendRequest(this, 121, false, other, record.getChatId(), subject);
            MainActivity activity = (MainActivity) CallbackTask.getInstance().payload;
            activity.getRequestManager().buildAndSendChatMessage(other, emoji, null, subject, record.getChatId(), null, 35);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Sends action 102 for typing and 103 for stopped, with a fresh unique id and no content.
     */
    public final void sendTypingStatus(Long recipientId, boolean typing) {
        int action = !typing ? 103 : 102;
        if (recordingFlag != null && !recordingFlag) {
            return;
        }
        recordingFlag = typing;
        MainActivity activity = (MainActivity) CallbackTask.getInstance().payload;
        activity.getRequestManager().buildAndSendChatMessage(recipientId, null, null, null, DateUtils.generateUniqueId(), null, action);
    }

    /**
     * In a one-to-one chat the sb_mr value is replaced outright. In a group, the new value is put
     * ahead of the stored ones and the list is capped. For example, new "a" with old "b,c,d,e,f"
     * gives six keys, so the last one is cut, leaving "a,b,c,d,e". Only one key is cut per call.
     */
    public final String mergeReplyTags(String oldText, String newText) {
        if (!chatActivity.isGroupChat()) {
            String stripped = !AppUtils.isEmpty(oldText) ? AppUtils.removeTag(oldText, "sb_mr") : null;
            return appendTag(stripped, "sb_mr", newText);
        } else {
            String old = extractTagValue(oldText, "sb_mr", true);
            if (!AppUtils.isEmpty(old)) {
                newText = ValueUtils.concatTriple(newText, ",", old);
                String[] keys = newText.split(",");
                if (keys.length > 5) {
                    newText = newText.substring(0, newText.lastIndexOf(","));
                }
            }
            String stripped = !AppUtils.isEmpty(oldText) ? AppUtils.removeTag(oldText, "sb_mr") : null;
            return appendTag(stripped, "sb_mr", newText);
        }
    }

    /**
     * With shouldTrim false, a text that lacks the tag is returned whole. With true, null is
     * returned.
     */
    public static String extractTagValue(String text, String tag, boolean shouldTrim) {
        String result = AppUtils.extractValue(text, ("<" + tag + ">"));
        if (result == null && !shouldTrim) {
            return text;
        }
        return result;
    }

    /**
     * An empty or null base returns just the joined tag segment. Otherwise the segment is appended
     * after the existing text.
     */
    public static String appendTag(String tagString, String tag, String tagValue) {
        if (!AppUtils.isEmpty(tagString)) {
            return ValueUtils.newBuilderWith(tagString).append(AppUtils.joinSegments(tag, tagValue)).toString();
        }
        return AppUtils.joinSegments(tag, tagValue);
    }

    /**
     * Action 0 always shows the send button. Any other value shows the microphone in its place
     * only while the box is blank, so typed text keeps the send button visible.
     */
    public final void updateSendButton(int action) {
        EditText editText = (EditText) rootView.findViewById(R.id.message_text);
        if (action != 0 && AppUtils.isBlank(editText.getText())) {
            rootView.findViewById(R.id.message_send_button).setVisibility(View.GONE);
            rootView.findViewById(R.id.message_voice_microphone).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.message_send_button).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.message_voice_microphone).setVisibility(View.GONE);
        }
    }

    /**
     * Builds one <sc> card per record inside <cn> and sends it as type "N" with the current
     * subtype and pending type 2. An empty or null list sends nothing.
     */
    public final void sendContactCard(ArrayList<ChatRecord> records) {
        if (records != null && records.size() > 0) {
            String contactCard = null;
            if (records.size() > 0) {
                StringBuffer buffer = new StringBuffer("<cn>");
                for (ChatRecord record : records) {
                    Booking status = record.getStatus();
                    StringBuffer cardStatus = new StringBuffer();
                    cardStatus.append("<cd_profileid>" + status.getBookingId() + "</cd_profileid>");
                    // 非私密資料才附上欄位
                    if (!status.isVisible() && status.getAge() != null) {
                        cardStatus.append("<cd_age>" + status.getAge() + "</cd_age>");
                    }
                    cardStatus.append("<cd_city>" + status.getSubtitle() + "</cd_city>");
                    cardStatus.append("<cd_country>" + status.getNote() + "</cd_country>");
                    cardStatus.append("<cd_countrycode>" + status.getRegion() + "</cd_countrycode>");
                    cardStatus.append("<cd_gender>" + status.getUrl() + "</cd_gender>");
                    cardStatus.append("<cd_name>" + status.getName() + "</cd_name>");
                    cardStatus.append("<cd_profilephotoid>" + status.getParentId() + "</cd_profilephotoid>");
                    cardStatus.append("<cd_avatarid>" + status.getOwnerId() + "</cd_avatarid>");
                    String cardText = cardStatus.toString();
                    buffer.append("<sc>");
                    buffer.append(cardText);
                    buffer.append("</sc>");
                }
                buffer.append("</cn>");
                contactCard = buffer.toString();
            }
            createMessage(null, targetProfileId, contactCard, "N", messageSubType, 2);
        }
    }

    /**
     * Sticker clips are sent at once with the parsed message id and the duration as subtype. Other
     * clips are uploaded only when getDurationSeconds returns at least 100, and below that nothing
     * is sent. The id is the given one, or the current time when msgId is null.
     */
    public final void sendVoiceMessage(String msgId, String uri, String codeType, boolean isSticker) {
        long durationSeconds = MediaRequester.getDurationSeconds(uri);
        Long duration = durationSeconds;
        if (isSticker) {
            createMessage(Long.parseLong(msgId), targetProfileId, null, codeType, String.valueOf(duration), 2);
            return;
        }
        if (durationSeconds >= 100L) {
            Long now = DateUtils.currentTimeMillis();
            Long msgStatus = msgId != null ? Long.valueOf(Long.parseLong(msgId)) : now;
            new MediaRequester().requestMedia(new BroadcastController(ChatInputPanel.this, codeType, msgStatus, duration, 1), targetProfileId, uri, codeType, msgStatus, duration, null);

            // videos also upload a thumbnail
            if ("V".equals(codeType)) {
                MediaRequester recorder = voiceRecorder;
                recorder.createThumbnail(msgId, 100, recorder.videoFile);
                new MediaRequester().requestMedia(new ActionDispatcher(ChatInputPanel.this, 5, msgStatus, false), targetProfileId, voiceRecorder.thumbnailFile.getAbsolutePath(), "VP", msgStatus, duration, null);
            }
        }
    }

    /**
     * Sticker paths in the text are first turned into img tags. Outside the chat screen, or
     * without a message bundle, the text goes straight to createMessage.
     */
    public final void sendText(ChatActivity activity, Long recipientId, String text, String messageSubType) {
        try {
            if (!TextUtils.isEmpty(text)) {
                String content = replaceStickerImgTags(text);
                boolean forTranslation = false;
                if (adsEnabled) {
                    if (activity.presenter.messageBundle != null) {
                        // Translation is considered only when media is enabled, the text is not
                        // empty, and the partner profile has auto-translate on with a language
                        // set.
                        if (SessionState.DEFAULT.settings.isMediaEnabled() && !AppUtils.isEmpty(content)
                                && activity.presenter.messageBundle.getProfile() != null && activity.presenter.messageBundle.getProfile().isAutoTranslate() && !AppUtils.isEmpty(activity.presenter.messageBundle.getProfile().getLanguage())) {
                            boolean onlyTags = false;
                            if (content != null && content.contains("/img/stickers/grp1/")) {
                                // strip all tags to see whether any text is left
                                String cleanText = content.trim();
                                // Removes every <...> span one at a time. For example, "<img src=x
                                // />" alone leaves an empty string, so a message made only of
                                // stickers is not sent for translation.
                                int tagStart = cleanText.indexOf('<');
                                int tagEnd = cleanText.indexOf('>', tagStart + 1);
                                while (tagStart != -1 && tagEnd != -1) {
                                    cleanText = cleanText.replace(cleanText.substring(tagStart, tagEnd + 1), "");
                                    tagStart = cleanText.indexOf('<');
                                    tagEnd = cleanText.indexOf('>', tagStart + 1);
                                }
                                onlyTags = AppUtils.isEmpty(cleanText);
                            }
                            if (!onlyTags) {
                                forTranslation = ChatTranslatorPanel.stripMarkup(content) != null && ChatTranslatorPanel.isTranslatable(content);
                            }
                        }
                        if (forTranslation) {
                            ChatRecord record;
                            // A translated message is stored first and dispatched only after the
                            // translation request returns. For an edit, the record keeps its
                            // original id and is re-added with subtype 81. A new message is
                            // created with pending type 1, so createMessage does not dispatch it
                            // yet.
                            if (editingActive) {
                                record = editingMessage;
                                record.setContent(content);
                                record.setChatId(record.getExtraId());
                                record.setExtraUrl(String.valueOf(81));
                                activity.presenter.addMessage(editingMessage, activity.isGroupChat(), false);
                            } else {
                                record = createMessage(null, recipientId, content, messageSubType, null, 1);
                            }
                            ChatTranslatorPanel translator = activity.presenter.footerView;
                            translator.messageStore = this;
                            String request = ChatTranslatorPanel.buildTranslateUrl(content, translator.chatState.messageBundle.getProfile().getLanguage());
                            if (request != null) {
                                ((ImageLoader) MainActivity.services.requests).sendRequest(translator, 31, false, request, record, content);
                            }
                        } else if (editingActive) {
                            editingMessage.setExtraUrl(String.valueOf(81));
                            editingMessage.setContent(content);
                            editingMessage.setChatId(editingMessage.getExtraId());
                            activity.presenter.addMessage(editingMessage, activity.isGroupChat(), false);
                            dispatchMessage(editingMessage);
                        } else {
                            createMessage(null, recipientId, content, messageSubType, null, 0);
                        }
                    } else {
                        createMessage(null, recipientId, content, messageSubType, null, 0);
                    }
                } else {
                    createMessage(null, recipientId, content, messageSubType, null, 0);
                }
                // When a translation is pending, the list is not refreshed here, because that
                // happens once the translated text arrives.
                if (editingActive) {
                    stopEditing(!forTranslation);
                }
            }
        } catch (Throwable e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Builds the local record for an outgoing message. Pending type 1 gets a fresh unique id and
     * is not dispatched. Any other pending type keeps msgId, which dispatchMessage fills with a
     * fresh id if it is null, and is sent at once. The pending type is also stored as the record's
     * page index.
     */
    public final ChatRecord createMessage(Long msgId, Long recipientId, String text, String messageSubType, String groupType, int pendingType) {
        ChatRecord record = new ChatRecord();
        if (adsEnabled) {
            if (chatActivity != null && chatActivity.presenter != null) {
                // In the chat screen, a visible reply bar holding a ChatRecord makes that record
                // the parent, and the bar is hidden so the next message is not a reply.
                View reply = chatActivity.findViewById(R.id.chat_bottom_reply_msg_layout);
                if (reply.getVisibility() == View.VISIBLE && reply.getTag() != null && reply.getTag() instanceof ChatRecord) {
                    record.setParent((ChatRecord) reply.getTag());
                    reply.setVisibility(View.GONE);
                }
            }
        }
        record.setReceiverId(recipientId);
        record.setChatId(msgId);
        if (text != null) {
            record.setContent(AppUtils.normalizeText(text));
        }
        record.setExtraUrl(messageSubType);
        record.setTitle(groupType);
        if (pendingType == 1) {
            record.setChatId(DateUtils.generateUniqueId());
            record.setExtraId(record.getChatId());
        } else {
            record.setExtraId(record.getChatId());
            dispatchMessage(record);
        }
        record.setRead(true);
        record.setSenderId(SessionState.DEFAULT.account.getBookingId());
        record.setType("P");
        record.setExtraName("M");
        record.setCreateTime(DateUtils.currentTimestamp());
        // A copy of the own account's profile fields becomes the record's status, so the list can
        // draw the sender without reloading the account.
        Booking sender = new Booking();
        Booking account = SessionState.DEFAULT.account;
        sender.setBookingId(account.getBookingId());
        sender.setOwnerId(account.getOwnerId());
        sender.setName(account.getName());
        sender.setAge(account.getAge());
        sender.setParentId(account.getParentId());
        sender.setRank(account.getRank());
        sender.setState(account.getState());
        sender.setVisible(account.isVisible());
        sender.setSubtitle(account.getSubtitle());
        sender.setVersion(account.getVersion());
        sender.setNote(account.getNote());
        record.setStatus(sender);
        record.setPageIndex(pendingType);
        // In the chat screen every record is appended. Only non-pending ones are also added
        // through addMessage, so a pending translation is not listed twice.
        if (adsEnabled) {
            this.chatActivity.presenter.appendMessage(record);
            if (pendingType != 1) {
                chatActivity.presenter.addMessage(record, chatActivity.isGroupChat(), false);
            }
        }
        lastMessageId = record.getExtraId();
        sourceText = text;
        return record;
    }

    /**
     * Ensures the record has an id, stores its type and subject for checkCoinFilter, adds subject
     * tags, and sends the record. A subject already holding sb_fn is left as it is.
     */
    public final void dispatchMessage(ChatRecord record) {
        if (record.getChatId() == null) {
            record.setChatId(DateUtils.generateUniqueId());
            record.setExtraId(record.getChatId());
        }
        messageType = record.getExtraUrl();
        messageSubType = record.getTitle();
        ChatRecord oldRecord = null;
        if (!AppUtils.containsTag(record.getTitle(), "sb_fn")) {
            String mergeText;
            // Types "G" and "S" wrap the old subject in sb_da, types "A" and "V" wrap it in sb_ml,
            // and any other type starts from no tag. In a group the member's role is added as
            // sb_gt, and a reply adds the parent's extra id as sb_rd.
            if (!"G".equals(record.getExtraUrl()) && !"S".equals(record.getExtraUrl())) {
                if (!"A".equals(record.getExtraUrl()) && !"V".equals(record.getExtraUrl())) {
                    mergeText = null;
                } else {
                    mergeText = appendTag(null, "sb_ml", record.getTitle());
                }
            } else {
                mergeText = appendTag(null, "sb_da", record.getTitle());
            }
            if (adsEnabled) {
                if (chatActivity != null && chatActivity.isGroupChat()) {
                    String chatType = chatActivity.getGroupRole();
                    if (chatType != null) {
                        mergeText = appendTag(mergeText, "sb_gt", chatType);
                    }
                }
            }

            if (record.getParent() != null) {
                mergeText = appendTag(mergeText, "sb_rd", String.valueOf(record.getParent().getExtraId()));
            }
            // An empty result replaces the subject, except when the subject already holds sb_gt,
            // which is then kept.
            record.setTitle(AppUtils.isEmpty(mergeText) && AppUtils.containsTag(record.getTitle(), "sb_gt") ? record.getTitle() : mergeText);
        }
        Integer unreadCount;
        if (adsEnabled && chatActivity != null && chatActivity.presenter != null) {
            unreadCount = countOtherUserMessages(chatActivity.presenter.messageBundle);
        } else {
            unreadCount = countOtherUserMessages(DataCacheManager.getInstance().getChatData(record.getReceiverId(), false));
        }
        final MainActivity controller = (MainActivity) CallbackTask.getInstance().payload;
        // When API messaging is on, the message goes through the request manager with packet 0.
        // Otherwise it is sent as request 27 and a connect is asked for. Outside the chat screen
        // on a profile page, a sent toast follows the first path at once and the second after the
        // request succeeds.
        if (SessionState.DEFAULT.settings.isApiMessaging()) {
            controller.getRequestManager().buildAndSendChatMessage(record.getReceiverId(), record.getContent(), record.getExtraUrl(), record.getTitle(), record.getChatId(), unreadCount, 0);
            if (!adsEnabled && ActivityStack.getTopActivity() instanceof ProfileActivity) {
                controller.showToast(AppUtils.getString(R.string.chat_msg_sent), 0);
            }
        } else {
            try {
                ((ImageLoader) MainActivity.services.requests).sendRequest(ChatInputPanel.this, 27, true, String.valueOf(record.getReceiverId()), record.getContent(), "C", record.getExtraUrl(), String.valueOf(record.getChatId()), record.getTitle(), unreadCount);
                controller.getRequestManager().connect(null);
            } catch (Throwable e) {
                CrashReporter.instance.reportSafely(e, true);
            }
        }

        // In one-to-one chats, store on the earliest received message how many own messages are listed
        if (chatActivity != null && chatActivity.presenter != null && !chatActivity.isGroupChat()) {
            if (chatActivity.presenter.messageBundle != null && chatActivity.presenter.adapter.getCount() > 0) {
                int unread = 0;
                boolean findTarget = false;
                // Walks the list from last to first, so the record kept is the one with the lowest
                // index from the other side. Items from this account or with no sender are
                // counted. For example, [other A, own, other B, own] keeps A with a count of 2.
                for (int i = chatActivity.presenter.adapter.getCount() - 1; i >= 0; i--) {
                    Object item = chatActivity.presenter.adapter.getItem(i);
                    if (item instanceof ChatRecord) {
                        ChatRecord item2 = (ChatRecord) item;
                        if (item2.getSenderId() != null && !item2.getSenderId().equals(SessionState.DEFAULT.account.getBookingId())) {
                            oldRecord = item2;
                            findTarget = true;
                        } else {
                            unread++;
                        }
                    }
                }
                if (findTarget) {
                    oldRecord.setUnreadCount(Long.parseLong(String.valueOf(unread)));
                    DataCacheManager.getInstance().enqueue(oldRecord, false);
                }
            }
        }
    }

    /**
     * Counts the bundle's items whose sender is not this account. A null or empty bundle gives 0.
     */
    public static int countOtherUserMessages(Container bundle) {
        int count = 0;
        if (bundle != null && bundle.getItems() != null && bundle.getItems().length > 0) {
            ChatRecord[] items = bundle.getItems();
            for (ChatRecord record : items) {
                if (!SessionState.DEFAULT.account.getBookingId().equals(record.getSenderId())) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * The list is refreshed and the record added only when the activity, presenter and adapter all
     * exist. The record is dispatched in every case.
     */
    public final void addMessage(ChatRecord record) {
        ChatActivity activity = this.chatActivity;
        if (activity != null) {
            BaseGridController presenter = activity.presenter;
            if (presenter != null) {
                BaseItemAdapter adapter = presenter.adapter;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    chatActivity.presenter.addMessage(record, chatActivity.isGroupChat(), false);
                }
            }
        }
        dispatchMessage(record);
    }

    /**
     * Sets the height to half the longer screen side minus 50 dp in portrait or 100 dp otherwise.
     * For example, on a 1080 by 1920 screen where 50 dp is 150 px, that is 960 minus 150, or 810
     * px. Nothing changes when the view has no layout params.
     */
    public static void resizeToScreenHalf(View inputLayout, boolean isPortrait) {
        if (inputLayout.getLayoutParams() != null) {
            Point size = AppUtils.getScreenSize(inputLayout.getContext());
            int bottomSize = isPortrait ? 50 : 100;
            int layoutHeight = (size.x > size.y ? size.x : size.y) / 2 - AppUtils.dpToPx(inputLayout.getContext(), bottomSize);
            inputLayout.getLayoutParams().height = layoutHeight;
            inputLayout.setLayoutParams(inputLayout.getLayoutParams());
        }
    }

    /**
     * Clears the tag, background and highlight of both tabs, then marks selectView with tag "A",
     * the darker background and the darker tint. Passing either tab as selectView makes it the
     * only active one.
     */
    public static void tintEmoticonTabs(ViewGroup emojiView, ViewGroup gifView, ViewGroup selectView) {
        emojiView.setTag(null);
        gifView.setTag(null);
        emojiView.setBackground(null);
        gifView.setBackground(null);
        ((ImageView) emojiView.getChildAt(0)).setColorFilter(selectView.getResources().getColor(R.color.aluminum, null));
        ((ImageView) gifView.getChildAt(0)).setColorFilter(selectView.getResources().getColor(R.color.aluminum, null));
        selectView.setTag("A");
        selectView.setBackground(ResourcesCompat.getDrawable(emojiView.getResources(), R.drawable.rounded_corners_chat_bottom_darker_bg, null));
        ((ImageView) selectView.getChildAt(0)).setColorFilter(selectView.getResources().getColor(R.color.oil, null));
    }

    /**
     * Wraps each bare sticker path in an img tag on the image base URL. The path runs from its
     * start to the next space, or to the end of the text. The search resumes after the inserted
     * tag, because the tag itself contains the path and would otherwise match again. Null text is
     * returned as it is.
     */
    public static String replaceStickerImgTags(String text) {
        String src = "/img/stickers/grp1/";
        int start = text != null ? 0 : -1;
        if (start == -1) {
            return text;
        }
        while ((start = text.indexOf(src, start)) != -1) {
            int end = text.indexOf(" ", start);
            String link = null;
            if (end == -1) {
                link = text.substring(start);
            } else {
                link = text.substring(start, end);
            }
            StringBuilder stickerBuilder = new StringBuilder();
            stickerBuilder.append("<img src=\"").append(SessionState.DEFAULT.settings.getImageBaseUrl()).append(link).append("\" />");
            String newTag = stickerBuilder.toString();
            StringBuilder result = new StringBuilder();
            result.append(text.substring(0, start)).append(newTag);
            if (end != -1) {
                result.append(text.substring(end));
            }
            text = result.toString();
            start = start + newTag.length();
        }
        return text;
    }

    /**
     * Does nothing when the session settings are not loaded yet, so initialized stays false and
     * setPanelVisible stays a no-op. Otherwise it binds the views and creates the photo, emoticon,
     * GIF and recorder helpers. Listeners are wired only if the message box exists.
     */
    public final void init(final ChatActivity controller, View content, Long profileId) {
        if (SessionState.DEFAULT.settings != null) {
            targetProfileId = profileId;
            initialized = true;
            rootView = content;
            chatActivity = controller;
            attachButton = (ImageView) content.findViewById(R.id.message_attach_icon);
            cameraButton = (ImageView) content.findViewById(R.id.message_camera_icon);
            rightToolLayout = (ViewGroup) content.findViewById(R.id.message_text_right_tool_layout);
            messageEditText = (EditText) content.findViewById(R.id.message_text);
            sendButton = (ImageView) content.findViewById(R.id.message_send_button);
            micButton = (ImageView) content.findViewById(R.id.message_voice_microphone);
            emojiButton = (ImageView) content.findViewById(R.id.message_emoji_icon);
            recordButton = (ImageView) content.findViewById(R.id.message_record_icon);
            recordTimeText = (TextView) content.findViewById(R.id.message_record_time);
            slideCancelText = (ShimmerTextView) content.findViewById(R.id.message_record_slide_cancel);
            containerLayout = (RelativeLayout) content.findViewById(R.id.chat_container_layout);
            recordShimmer = new Shimmer();
            slideThreshold = AppUtils.dpToPx(content.getContext(), 70);

            View coordinator = ActivityStack.getCoordinatorView();
            this.adsEnabled = coordinator != null && coordinator.getId() == R.id.coordinatorActivityChat;
            this.attachmentHelper = new ChatPhotoController();
            this.pendingHelper = new EmoticonPanel();
            this.stickerHelper = new GiphyPanel();
            voiceRecorder = new MediaRequester(ActivityStack.getTopActivity(), SessionState.DEFAULT.settings.getAudioLimit().intValue() * 1000, SessionState.DEFAULT.settings.getVideoLimit().intValue() * 1000);

            if (messageEditText != null) {
                textWatcherHelper = new InputWatcher(messageEditText);
                final View emoticonLayout = content.findViewById(R.id.chat_emotion_layout);
                final View photoLayout = content.findViewById(R.id.chat_photo_layout);
                final View itemLayout = content.findViewById(R.id.chat_integrated_layout);
                // With no chat activity, the bar uses the flat profile background and the text box
                // loses its own background.
                if (controller == null) {
                    setContainerBackground(R.drawable.rounded_corners_chat_bottom_profile_flat);
                    ((View) messageEditText.getParent()).setBackground(null);
                }
                sendButton.setOnClickListener(new ClickActionListener(ChatInputPanel.this, photoLayout, controller, profileId, 0));

                this.emoticonLayout = (ViewGroup) content.findViewById(R.id.chat_emoticon_layout_selection);

                containerLayout.post(new UiRunnable(ChatInputPanel.this, 0));

                attachButton.setOnClickListener(new ClickDispatcher(this, content, 1));
                cameraButton.setOnClickListener(new ChatToolClickListener(this, 2));

                final ViewGroup emojiTab = (ViewGroup) content.findViewById(R.id.chat_emoticon_layout_emoji);
                final ViewGroup gifTab = (ViewGroup) content.findViewById(R.id.chat_emoticon_layout_gif);

                emojiButton.setOnClickListener(new EmoticonButtonListener(this, emojiTab, gifTab, ChatInputPanel.this));
                tintEmoticonTabs(emojiTab, gifTab, emojiTab);

                emojiTab.setOnClickListener(new ActionClickListener5(this, emojiTab, emoticonLayout, ChatInputPanel.this, gifTab));
                // A display mode of "0" removes the GIF tab. In every other mode that tab gets its
                // own listener.
                if ("0".equals(SessionState.DEFAULT.settings.getDisplayMode())) {
                    gifTab.setVisibility(View.GONE);
                } else {
                    gifTab.setOnClickListener(new EmoticonButtonListener(this, gifTab, ChatInputPanel.this, emojiTab));
                }

                messageEditText.setOnTouchListener(new TouchListener(this, emoticonLayout, photoLayout, itemLayout));
                messageEditText.addTextChangedListener(new ChangeWatcher(0, controller, ChatInputPanel.this, profileId));

                // Recording starts in the idle mic state, the tag that toggleRecordMode and the
                // record methods switch from.
                micButton.setTag("AI");
                micButton.setOnTouchListener(new TouchDispatcher(this, 0));
            }
        }
    }

    /**
     * -1 removes the background. Any other value is loaded as a drawable resource.
     */
    public final void setContainerBackground(int resourceId) {
        if (resourceId == -1) {
            containerLayout.setBackground(null);
            return;
        }
        containerLayout.setBackground(ResourcesCompat.getDrawable(containerLayout.getResources(), resourceId, null));
    }

    /**
     * Acts only when the selection is showing. It restores the emotion icon and clears the
     * "keyboard" tag set by setPanelVisible.
     */
    public final void hideEmoticonPanel() {
        if (emoticonLayout != null && emoticonLayout.getVisibility() == View.VISIBLE) {
            emoticonLayout.setVisibility(View.GONE);
            emojiButton.setImageDrawable(ResourcesCompat.getDrawable(emoticonLayout.getResources(), R.drawable.icon_emotion, null));
            emojiButton.setTag(null);
        }
    }

    /**
     * Because the tag is read with shouldTrim false, a subject without sb_da is tested whole. A
     * subject that is just a number also parses, and anything non-numeric gives null.
     */
    public static Integer parseDataAge(String currentText) {
        String timestamp = extractTagValue(currentText, "sb_da", false);

        if (AppUtils.isNumeric(timestamp)) {
            return Integer.parseInt(timestamp);
        }
        return null;
    }

    @Override
    public final void onPostExecute(MainActivity controller, int what, ServerResponse response) {
        switch (what) {
            case 27:
                // For request 27 outside the chat screen, success shows the sent toast on a
                // profile page. Failure removes the last created message from the open chat's
                // list.
                if (response.isSuccess() && !adsEnabled && (ActivityStack.getTopActivity() instanceof ProfileActivity)) {
                    controller.showToast(AppUtils.getString(R.string.chat_msg_sent), -1);
                }
                if (!response.isSuccess() && chatActivity != null && chatActivity.presenter != null) {
                    chatActivity.presenter.removeMessages(lastMessageId);
                }
                break;
            default:
        }
    }

    @Override
    public final String onPreExecute(MainActivity controller, int what, Object... attachments) {
        switch (what) {
            case 27: {
                String text = (String) attachments[1];
                if (!AppUtils.isEmpty(text) || !AppUtils.isBlank(attachments[3])) {
                    StringBuilder builder = new StringBuilder();
                    // Each & in the content becomes ^ so that it cannot be read as a query
                    // separator.
                    String content = text != null ? text.replaceAll("\\&", "\\^") : null;
                    builder.append(AppUtils.getString(R.string.server_msg_sendmsg) + "?profileId=").append(attachments[0]).append("&content=").append(content).append("&msgType=");
                    builder.append(attachments[2]).append("&subType=").append(attachments[3]).append("&msgId=").append(attachments[4]).append("&subject=").append(attachments[5]);
                    String result = attachments[6] != null ? ValueUtils.newBuilderPair(builder.toString(), "&rcnt=").append(attachments[6]).toString() : builder.toString();
                    result = ValueUtils.newBuilderPair(result, "&profilePhotoId=").append(SessionState.DEFAULT.account.getParentId()).toString();
                    return result;
                }
                return null;
            }
            // The reaction request takes profileId, msgId and subject from updateExtraUrl's
            // arguments and adds whether the open chat is a group.
            case 121: {
                StringBuilder builder = new StringBuilder();
                builder.append(AppUtils.getString(R.string.server_msg_reactmsg) + "?profileId=").append(attachments[0]).append("&msgId=").append(attachments[1]).append("&subject=").append(attachments[2]);
                builder.append("&groupMessage=").append(chatActivity.isGroupChat());
                return builder.toString();
            }
            default:
                return null;
        }
    }
}
