package app.broadcast;

import android.animation.LayoutTransition;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.PopupMenu;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.CustomSpinnerAdapter;
import com.mobile.eris.custom.LabelWithCheckBox;
import com.mobile.eris.model.ChatMessage2;
import com.mobile.eris.model.MessageCounter;
import com.mobile.eris.profile.ProfileReporter;
import com.mobile.eris.profile.UpdateUserFragment;
import dialogs.BroadcastDialog;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import storage.DataManager;
import store.UserStore;
import text.StringUtils;
import tooltip.BannerPlacement;
import app.ui.ChatTranslatorPanel;
import app.ui.ChatWindow;
import app.ui.DialogActionListener;
import ui.InputClickAction;
import app.ui.ItemClickListener;
import ui.PanelController;
import app.ui.TouchDispatcher;
import app.util.AppHelper;
import util.AppRegistry;
import app.util.AppUtils;
import app.ui.ClickActionListener;
import app.util.CrashReporter;
import app.util.DateUtils;
import util.SpeechHelper;
import app.util.StoryElementCodec;
import app.util.ViewHelper;

// Broadcast screen: view setup, the settings dialog and sending of chat messages.
public final class BroadcastPanel extends BroadcastChatController {
    public ImageView giftIcon;
    public BroadcastDialog activeDialog;
    public ImageView speechIcon;
    public ImageView microphoneIcon;
    public TextView messageInput;
    public boolean filterEnabled;
    public boolean chatLayoutShown;
    public PanelController panelController;
    /**
     * When set, the next sent message gets the "@" flag. sendMessage clears it.
     */
    public boolean inputFocusPending;
    /**
     * Set when a repeated message is refused.
     */
    public boolean spamBlocked;
    public boolean fullChatEnabled;
    public boolean chatBackgroundEnabled;
    /**
     * A non-null value marks a group broadcast. The favorite icon and the notify filter both check
     * it.
     */
    public Long groupId;
    public PopupMenu bottomMenu;
    public ChatWindow chatWindow;
    public ImageView profileImage;
    public VoiceRecorder voiceRecorder;
    public View settingsView;
    /**
     * When set, sending tries to buy a top message. It turns off when coins run short.
     */
    public boolean coinSpendEnabled;

    /**
     * hide=true removes the items and join-player layouts with GONE, so they take no space. false
     * shows both again.
     */
    public final void updateLayoutVisibility(boolean hide) {
        RelativeLayout infoLayout = activity.findViewById(R.id.broadcast_info_layout);
        View itemsLayout = activity.findViewById(R.id.broadcast_items_layout);
        View joinPlayerLayout = activity.findViewById(R.id.broadcast_join_player_layout);
        // This closes the info layout when both it and the items layout are visible. If the tag
        // and the last toggle time are set, it waits until more than 500 ms have passed since that
        // toggle, so a quick second call does not flip it again.
        if ((infoLayout.getTag() == null || lastToggleTime == null || DateUtils.now() - lastToggleTime > 500L)
                && infoLayout.getVisibility() == View.VISIBLE && itemsLayout.getVisibility() == View.VISIBLE) {
            toggleInfoLayout(true);
        }
        if (hide) {
            itemsLayout.setVisibility(View.GONE);
            joinPlayerLayout.setVisibility(View.GONE);
            return;
        }
        itemsLayout.setVisibility(View.VISIBLE);
        joinPlayerLayout.setVisibility(View.VISIBLE);
    }

    public final void updateFavoriteIcon(String lockStr, boolean isDisabled) {
        try {
            ImageView favIcon = activity.findViewById(R.id.broadcast_add_to_fav_image);
            // A group broadcast with no lock text always gets the group icon. In that case
            // isDisabled is ignored and no tooltip is shown.
            if(lockStr == null && (session.getGroup() != null || groupId != null)) {
                favIcon.setImageDrawable(activity.getDrawable(R.drawable.icon_groups));
                return;
            }
            if(isDisabled) {
                favIcon.setImageDrawable(activity.getDrawable(R.drawable.icon_lock2));
            } else {
                favIcon.setImageDrawable(activity.getDrawable(R.drawable.icon_star_darkblue));
            }

            // The tooltip appears only when lock text is given, on top of the lock or star icon.
            if(lockStr != null) {
                AppHelper.showTooltipAltStyle(favIcon, lockStr, BannerPlacement.BOTTOM);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * This is the pre-broadcast setup screen. It hides the profile, chat, bottom and count layouts
     * that showChatLayout makes visible.
     */
    public final void showBroadcastLayout() {
        try {

            activity.findViewById(R.id.stream_broadcast_layout).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.broadcast_top_info_layout).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.broadcast_profile_layout).setVisibility(View.GONE);
            activity.findViewById(R.id.broadcast_chat_grid_wrapper).setVisibility(View.GONE);
            activity.findViewById(R.id.broadcast_bottom_layout).setVisibility(View.GONE);
            activity.findViewById(R.id.broadcast_topcounts_layout).setVisibility(View.GONE);
            setupGenderSpinner();
            setupTypeSpinner();
            setupCountryFilter();
            View filter = activity.findViewById(R.id.broadcast_notify_filter_wrapper);
            NotifyShareDialog notifyFilter = getNotifyFilter();
            filter.setOnClickListener(new NotifyFilterAction(notifyFilter, 2));
            getNotifyFilter().bind(filterEnabled, groupId != null);
            setupGroupSpinner();
            activity.findViewById(R.id.broadcast_only_favorited_members).setOnClickListener(new BroadcastPanelAction(this, 19));
            AppCompatButton toggleButton = activity.findViewById(R.id.toggle_broadcasting);
            setCallButtonIcon(toggleButton, false);
            toggleButton.setOnClickListener(new ButtonClickAction(this, toggleButton, 9));
            CheckBox blockMedia = activity.findViewById(R.id.broadcast_settings_media_blocked);
            AppRegistry registry = MainActivity.services;
            // Only the stored string "true" checks the box. A missing or any other value leaves it
            // unchecked.
            blockMedia.setChecked("true".equals(((DataManager) registry.settings).getUserData("BROADCAST_BLOCK_MEDIA")));
            CheckBox secured = activity.findViewById(R.id.broadcast_settings_secured);
            secured.setChecked("true".equals(((DataManager) registry.settings).getUserData("BROADCAST_SECURED")));
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e,true);
        }
    }

    public final void showSettingsDialog() {
        try {
            final BroadcastActionHandler listener = new BroadcastActionHandler(this);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedDialog);
            builder.setPositiveButton(AppUtils.getString(R.string.general_okay), new DialogActionListener(25));
            builder.setTitle(AppUtils.getString(R.string.broadcast_menu_settings));

            settingsView = activity.getLayoutInflater().inflate(R.layout.broadcast_settings_view, null);
            // Media blocking and secured mode can be changed only by the host. Their wrappers stay
            // hidden for viewers.
            if(isHost()) {
                settingsView.findViewById(R.id.broadcast_settings_media_blocked_wrapper).setVisibility(View.VISIBLE);
                LabelWithCheckBox cb = settingsView.findViewById(R.id.broadcast_settings_media_blocked);
                cb.setup("checkbox_mediablocked", AppUtils.getString(R.string.broadcast_settings_block_media), session.isMediaBlocked(), true);
                cb.setResultListener(listener);
                settingsView.findViewById(R.id.broadcast_settings_secured_wrapper).setVisibility(View.VISIBLE);
                cb = settingsView.findViewById(R.id.broadcast_settings_secured);
                cb.setup("checkbox_secured", AppUtils.getString(R.string.broadcast_settings_secured), session.isSecured(), true);
                cb.setResultListener(listener);
            }

            settingsView.findViewById(R.id.broadcast_settings_fullchat_wrapper).setVisibility(View.VISIBLE);
            LabelWithCheckBox cb = settingsView.findViewById(R.id.broadcast_settings_fullchat);
            cb.setup("checkbox_fullchat", AppUtils.getString(R.string.broadcast_settings_fullchat), fullChatEnabled, true);
            cb.setResultListener(listener);

            settingsView.findViewById(R.id.broadcast_settings_chatbackground_wrapper).setVisibility(View.VISIBLE);
            LabelWithCheckBox cb2 = settingsView.findViewById(R.id.broadcast_settings_chatbackground);
            cb2.setup("checkbox_chatbackground", AppUtils.getString(R.string.broadcast_settings_chatbackground), chatBackgroundEnabled, true);
            cb2.setResultListener(listener);

            BroadcastChatAdapter chatAdapter = activity.broadcastPanel.chatAdapter;

            settingsView.findViewById(R.id.broadcast_setting_chatfontsize_wrapper).setVisibility(View.VISIBLE);
            Spinner chatFontSize = settingsView.findViewById(R.id.broadcast_setting_chatfontsize);
            // The chat adapter's font size must match one of these strings exactly to be
            // preselected. The default of 15 is at index 3. A size not in the list leaves the
            // spinner on its initial item.
            final String[] sizes = {"8", "10", "13", "15", "17", "20", "24", "30", "35", "40", "50"};
            chatFontSize.setOnItemSelectedListener(new SpinnerSelectionListener(this, sizes, 0));
            CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(activity, null, sizes, 0);
            chatFontSize.setAdapter(adapter);

            if (chatAdapter != null) {
                for (int i = 0; i < sizes.length; i++) {
                    if (sizes[i].equals(String.valueOf(chatAdapter.fontSize))) {
                        chatFontSize.setSelection(i);
                        break;
                    }
                }
            }

            // Gain, freeze mode and echo settings are offered only to a host or to a viewer who is
            // publishing.
            if(isHost() || streamClient.isPublishing()) {
                setupGainSlider();
                if(!activity.freezeModeEnabled) {
                    View smiley = settingsView.findViewById(R.id.broadcast_settings_freezing_wrapper);
                    smiley.setVisibility(View.VISIBLE);
                    ViewHelper.underlineText((TextView) settingsView.findViewById(R.id.broadcast_settings_freezing_text));
                    smiley.setOnClickListener(new BroadcastPanelAction(this, 0));
                }

                StreamClient client = streamClient;
                if (client != null && client.isEchoCancellationSupported()) {
                    cb = settingsView.findViewById(R.id.broadcast_settings_echo_cancellation_enabled);
                    // The box shows as checked for any echo mode other than 4.
                    cb.setup("checkbox_echoenabled", AppUtils.getString(R.string.echo_cancellation_enabled), streamClient.echoMode != 4,
                            true);
                    cb.setResultListener(listener);
                    settingsView.findViewById(R.id.broadcast_settings_echo_wrapper).setVisibility(View.VISIBLE);
                }
            }

            builder.setView(settingsView);

            // The dialog is not created while the activity is finishing. The view's tag then stays
            // unset.
            if(!activity.isFinishing()) {
                final Dialog d = builder.create();
                d.show();
                // The dialog is stored on the view's tag so handlers that receive settingsView can
                // reach and dismiss it.
                settingsView.setTag(d);
            }
        } catch (Throwable e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    public final void showChatLayout() {
        chatLayoutShown = true;
        if (isHost()) {
            this.activity.findViewById(R.id.broadcast_broadcaster_msg_wrapper).setVisibility(View.VISIBLE);
            this.activity.findViewById(R.id.broadcast_microphone_icon_wrapper).setVisibility(View.GONE);
            this.activity.findViewById(R.id.broadcast_gift_icon_wrapper).setVisibility(View.GONE);
            this.activity.findViewById(R.id.broadcast_text_msg_wrapper).setVisibility(View.GONE);
            this.activity.findViewById(R.id.broadcast_settings_button).setVisibility(View.GONE);
            this.activity.findViewById(R.id.broadcast_broadcaster_msg)
                    .setOnClickListener(new BroadcastPanelAction(this, 15));
        } else {
            this.activity.findViewById(R.id.broadcast_broadcaster_msg_wrapper).setVisibility(View.GONE);
            this.activity.findViewById(R.id.broadcast_show_love).setVisibility(View.VISIBLE);
            this.activity.findViewById(R.id.broadcast_chat_background).setVisibility(View.VISIBLE);
            this.activity.findViewById(R.id.broadcast_camera_button).setVisibility(View.GONE);
            this.activity.findViewById(R.id.broadcast_settings_button).setVisibility(View.GONE);
            this.activity.findViewById(R.id.stream_broadcast_layout).setVisibility(View.GONE);
            this.activity.findViewById(R.id.broadcast_private_view_requests_wrapper).setVisibility(View.GONE);
        }
        ImageView bottomMenuIcon = this.activity.findViewById(R.id.broadcast_bottommenu);
        bottomMenuIcon.setOnClickListener(new IconClickAction(this, bottomMenuIcon, 3));
        this.activity.findViewById(R.id.broadcast_top_info_layout).setVisibility(View.GONE);
        this.activity.findViewById(R.id.broadcast_profile_layout).setVisibility(View.VISIBLE);
        this.activity.findViewById(R.id.broadcast_chat_grid_wrapper).setVisibility(View.VISIBLE);
        this.activity.findViewById(R.id.broadcast_bottom_layout).setVisibility(View.VISIBLE);
        this.activity.findViewById(R.id.broadcast_newmsg_layout).setVisibility(View.VISIBLE);
        this.activity.findViewById(R.id.broadcast_topcounts_layout).setVisibility(View.VISIBLE);
        profileImage = this.activity.findViewById(R.id.broadcast_profile_image);
        ImageView favoriteImage = this.activity.findViewById(R.id.broadcast_add_to_fav_image);
        TextView profileName = this.activity.findViewById(R.id.broadcast_profile_name);
        TextView profileInfo = this.activity.findViewById(R.id.broadcast_profile_info);
        this.activity.findViewById(R.id.broadcast_profile_layout)
                .setOnClickListener(new BroadcastPanelAction(this, 16));
        ((DataManager) MainActivity.services.images).loadImage(session.getBroadcaster(), "smallImage=true&circle=true", profileImage, "circle");
        favoriteImage.setOnClickListener(new BroadcastPanelAction(this, 17));
        this.activity.findViewById(R.id.broadcast_newmsg_layout).setOnClickListener(new BroadcastPanelAction(this, 18));
        MessageCounter counter = UserStore.instance.messageCounter;
        if (counter != null) {
            updateNewMessageCount(counter.getCount());
        }
        String city = session.getBroadcaster().getCity();
        if (AppUtils.isEmpty(city)) {
            // An empty city falls back to the region.
            city = session.getBroadcaster().getRegion();
        }
        // Only the part before the first comma is shown, followed by the country
        String location;
        // Only the part before the first comma is kept, then the country is appended. For example,
        // "Springfield, IL" with "US" becomes "Springfield, US". With no city or region the
        // location is empty.
        if (city != null) {
            location = StringUtils.builder(city.contains(",") ? city.substring(0, city.indexOf(",")) : city, ", ")
                    .append(session.getBroadcaster().getCountry()).toString();
        } else {
            location = "";
        }
        ViewHelper.styleName(profileName);
        profileName.setText(session.getBroadcaster().getName());
        // Info reads "age/gender/location", or "gender/location" when the age is hidden.
        if (session.getBroadcaster().isAgeHidden()) {
            profileInfo.setText(session.getBroadcaster().getGender() + "/" + location);
        } else {
            profileInfo.setText(session.getBroadcaster().getAge() + "/" + session.getBroadcaster().getGender() + "/" + location);
        }
        messageInput = this.activity.findViewById(R.id.broadcast_text_msg);
        ImageView sendIcon = this.activity.findViewById(R.id.broadcast_send_msg);
        giftIcon = this.activity.findViewById(R.id.broadcast_gift_icon);
        giftIcon.setVisibility(View.GONE);
        speechIcon = this.activity.findViewById(R.id.broadcast_speech_icon);
        speechIcon.setVisibility(View.GONE);
        ImageView micIcon = this.activity.findViewById(R.id.broadcast_microphone_icon);
        microphoneIcon = micIcon;
        TextView input = messageInput;
        View giftView = giftIcon;
        View bottomIcons = this.activity.findViewById(R.id.broadcast_bottom_icons_layout);
        ImageView topMsgIcon = this.activity.findViewById(R.id.broadcast_enable_top_msg);
        InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        input.setOnTouchListener(new PanelTouchAction(this, 2));
        // This runs after messageInput is assigned, so the hint can be set on the new input.
        updateHintText(false);
        topMsgIcon.setOnClickListener(new IconClickAction(this, topMsgIcon, 2));
        input.addTextChangedListener(new MessageTextWatcher(this, input, sendIcon, topMsgIcon));
        bottomIcons.setOnClickListener(new ClickActionListener(10));
        input.setOnKeyListener(new MessageKeyListener(this));
        sendIcon.setTag("emoticon");
        sendIcon.setOnClickListener(new InputClickAction((Object) this, (Object) sendIcon, (Object) topMsgIcon, (Object) input, 3));
        giftView.setOnClickListener(new InputClickAction((Object) this, (Object) giftView, (Object) imm, (Object) input, 4));
        SpeechHelper speechHelper = SpeechHelper.instance;
        // The speech icon stays hidden here either way. Availability only decides whether it gets
        // a click action.
        if (SpeechHelper.isAvailable()) {
            speechIcon.setOnClickListener(new BroadcastPanelAction(this, 12));
        } else {
            speechIcon.setVisibility(View.GONE);
        }
        LiveVideoBroadcastActivity owner = this.activity;
        // The recorder starts with no player. It is bound to the microphone icon, whose touches it
        // handles.
        VoiceRecorder recorder = new VoiceRecorder();
        recorder.player = null;
        recorder.activity = owner;
        recorder.button = micIcon;
        micIcon.setOnTouchListener(new TouchDispatcher(recorder, 7));
        voiceRecorder = recorder;
        updateBorder(null);
        chatGrid = this.activity.findViewById(R.id.broadcast_chat_grid_view);
        LayoutTransition transition = new LayoutTransition();
        transition.enableTransitionType(LayoutTransition.CHANGING);
        chatGrid.setLayoutTransition(transition);
        LiveVideoBroadcastActivity adapterActivity = this.activity;
        // The adapter is seeded with one empty message. Its 15 font size matches an entry in the
        // settings dialog's size list.
        Object[] items = {new ChatMessage2()};
        BroadcastChatAdapter adapter = new BroadcastChatAdapter(items);
        adapter.selectedItem = null;
        adapter.defaultFontSize = 15;
        adapter.fontSize = 15;
        adapter.itemCache = new LinkedHashMap<>();
        adapter.activity = adapterActivity;
        adapter.audioManager = (AudioManager) adapterActivity.getSystemService(Context.AUDIO_SERVICE);
        adapter.layoutTransition = new LayoutTransition();
        adapter.layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
        chatAdapter = adapter;
        chatGrid.setOnItemClickListener(new ItemClickListener(this, 5));
        chatGrid.setOnItemLongClickListener(new ChatItemLongClickListener(this));
        chatGrid.setOnTouchListener(new PanelTouchAction(this, 1));
        chatGrid.setAdapter(chatAdapter);
        chatGrid.setVisibility(View.VISIBLE);
        // The adapter must be attached before the first refresh.
        refreshChat(false);
        setGradientBackground(this.activity.findViewById(R.id.broadcast_profile_layout),
                GradientDrawable.Orientation.BOTTOM_TOP);
        View viewersLayout = this.activity.findViewById(R.id.broadcast_viewers_layout);
        GradientDrawable.Orientation orientation = GradientDrawable.Orientation.RIGHT_LEFT;
        setGradientBackground(viewersLayout, orientation);
        setGradientBackground(this.activity.findViewById(R.id.broadcast_diamond_layout), orientation);
        setGradientBackground(this.activity.findViewById(R.id.broadcast_lover_layout), orientation);
    }

    public final void openChatWithUser(ChatMessage2 msg, Long uid) {
        try {
            String type;
            // The type is "LP" for the broadcaster or for a current participant of the stream
            // client. Anyone else, including everyone when there is no stream client, gets "LB".
            if(!session.getBroadcasterId().equals(uid)) {
                StreamClient client = this.streamClient;
                if(client == null || !client.isParticipant(uid)) {
                    type = "LB";
                } else {
                    type = "LP";
                }
            } else {
                type = "LP";
            }

            String mid;
            // An id is taken only from a plain user message: non-empty, not system, not a gift and
            // not a reply. It is dropped again when it carries a "re_id" parameter.
            if(msg != null && !AppUtils.isEmpty(msg.getContent()) && !msg.isSystemMessage() && !msg.isGiftMessage() && msg.getReplyTo() == null) {
                mid = AppUtils.extractId(msg.getContent(), false);
                if(AppUtils.getParam(0, mid, "re_id") != null) {
                    mid = null;
                }
            } else {
                mid = null;
            }

            // Only the "LB" case with an id goes through StoryElementCodec. Every other case opens
            // the abuse picker, and mid may be null there.
            if(("LB".equals(type)&(mid != null))) {
                ArrayList<ChatMessage2> tmp = new ArrayList<>();
                tmp.add(msg);
                StoryElementCodec cs = new StoryElementCodec(activity, tmp, false, null);
                cs.execute();
            } else {
                ProfileReporter as = new ProfileReporter(activity, uid, null);
                as.showAbuseTypePicker(type, mid);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Order matters here: formatting, duplicate, translation eligibility, flags and coin charge,
     * post, then clear the input. Any exception is reported, and the input is left unchanged.
     */
    public final void sendMessage(String msg, boolean fromChat) {
        try {
            // The formatting check applies only to text that does not come from the chat.
            // Chat-originated text skips it.
            if(!fromChat && AppUtils.containsFormatting(msg)) {
                activity.showToast("Please do not format message");
                return;
            }

            // A repeated message is refused before any coins are spent. The input is left as typed
            // and the keyboard is hidden.
            if(isDuplicateMessage(msg)) {
                activity.showToast(R.string.broadcast_spam_msg);
                spamBlocked = true;
                setTextMessageMode(null, false);
                InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
                return;
            }

            boolean enableTranslate = chatWindow != null && chatWindow.messageBundle != null && chatWindow.footerView != null && (chatWindow.messageBundle.getFooter() != null && chatWindow.messageBundle.getFooter().isEnabled());
            String text = replaceStickerImages(msg);

            // Stickers are detected after replaceStickerImages, and any message that contains one
            // is never translated.
            if (enableTranslate && text.contains("/img/stickers/")) { enableTranslate = false; }

            String prefix;
            // The "@" flag is set only while inputFocusPending is on. It is cleared after this
            // send, so only one message carries it.
            if(inputFocusPending) {
                prefix = "@";
            } else {
                prefix = "";
            }
            if(coinSpendEnabled) {
                int coinAmount = UpdateUserFragment.getInstance().getCoinAmount();
                UserStore store = UserStore.instance;
                if(coinAmount >= store.pricing.getTopMessagePrice().intValue()) {
                    subtractCount(store.account.getUserId(), store.pricing.getTopMessagePrice());
                    prefix = prefix.concat("^");
                } else {
                    coinSpendEnabled = false;
                    ImageView img = activity.findViewById(R.id.broadcast_enable_top_msg);
                    setFavoriteIcon(img, true, coinSpendEnabled);
                }
            }

            // Prefix flags are joined to the text with '|'
            String fullMessage = !AppUtils.isEmpty(prefix) ? prefix + "|" + text : text;

            // The translatability check runs on the text without the flags, so "@^|" never reaches
            // it.
            if (enableTranslate) {
                enableTranslate = ChatTranslatorPanel.isTranslatable(text);
            }
            final ChatMessage2 cm = postMessage(fullMessage, enableTranslate);
            // Translation starts only after postMessage returns a message. It gets the plain text
            // and the flags separately.
            if (enableTranslate && cm != null) {
                chatWindow.footerView.translate(this, text, cm, prefix);
            }

            messageInput.setText("");
            if(inputFocusPending) {
                inputFocusPending = false;
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    public final void switchAudio(boolean audioOnly) {
        // Nothing changes before the stream has started. The user gets a message instead.
        if (activity.getStreamState().started) {
            if (isHost()) {
                // For the host the switch goes through the bottom menu's audio item. With no menu
                // created yet, the call does nothing.
                PopupMenu menu = bottomMenu;
                if (menu != null) {
                    MenuItem item = menu.getMenu().findItem(R.id.action_broadcast_audio_switch);
                    if (audioOnly) {
                        if (session.isAudioOnly()) {
                            toggleAudioOnly(item, false);
                            return;
                        }
                    } else {
                        toggleAudioOnly(item, true);
                    }
                }
                return;
            }
            // A viewer switches only their own stream client. The session is not touched.
            streamClient.setAudioOnly(audioOnly);
            return;
        }
        activity.showMsg(AppUtils.getString(R.string.live_stream_not_started));
    }

    public final void sendRawMessage(String aString) {
        MessageSender sender = this.messageSender;
        // Raw text is sent to the session's room with the "1|" flag in front. The '|' separator is
        // the same one sendMessage uses.
        sender.send(sender.owner.session.getRoomId(), "1|" + aString, 404);
    }
}
