/*
 * Runs the chat screen for one of three targets: a single person, a group, or the app's service
 * notification conversation. onCreate calls setupChat, which builds the input panel and touch
 * handling and then picks the target from intent extras and the CallbackTask payload. The service
 * chat is bound directly. Otherwise loadChatTarget resolves the person or group and creates the
 * ChatWindow presenter. Person and group data can also arrive later through the ResponseHandler
 * pair: onPreExecute builds a URL for each numeric request code, and onPostExecute parses the
 * reply and rebuilds the header and popup menu. The fields profile, group, presenter,
 * chatController and popupMenu are shared by most methods, and most UI methods expect setupChat to
 * have filled them.
 */
package com.mobile.eris.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;

import com.mobile.android.eris.R;
import com.mobile.eris.custom.Ads;
import com.mobile.eris.model.Body;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.ChatItem;
import com.mobile.eris.model.ChatMessageList;
import com.mobile.eris.model.ChatRecord;
import com.mobile.eris.model.ServerResponse;
import com.mobile.eris.model.UserInfo;
import com.mobile.eris.profile.ProfileActions;

import app.base2.ActivityStack;
import app.base2.SessionState;
import app.ui.ChatInputPanel;
import app.ui.ChatWindow;
import app.ui.WallpaperHelper;
import app.storage.ImageLoader;
import app.chat.image.ChatImageDrawable;
import app.dialogs.NotificationHelper;
import app.chat.request.ResponseHandler;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.DataCacheManager;
import app.util.DateUtils;
import app.util.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own ResponseHandler, so the request codes it passes to executeTask come back to
 * onPreExecute and onPostExecute below.
 */
public class ChatActivity extends BaseActivity implements ResponseHandler {
    public static final int DEFAULT_VALUE = 0;
    /**
     * The person being chatted with. For a group it is a Booking built by fillPersonFromGroup, and
     * in service-notification mode it is not set by setupChat.
     */
    public Booking profile;

    /**
     * Fills the toolbar header. In service mode it shows the app icon and name and hides calling
     * and the menu. Otherwise it loads the circular avatar, the name with age and verification,
     * and the idle status line, and hides video calling for groups and service accounts.
     * onPostExecute calls it again after each person or group load, so every listener is attached
     * again each time.
     */
    public final void setupProfileHeader() {
        // One listener instance is shared by the avatar and the name, so both trigger the same
        // action.
        ActivityClickListener listener = new ActivityClickListener(this, this, 2);
        ImageView profileBack = (ImageView) findViewById(R.id.chat_profile_back);
        ImageView profilePhoto = (ImageView) findViewById(R.id.chat_profile_img);
        TextView profileName = (TextView) findViewById(R.id.chat_profile_name);
        ImageView videoCall = (ImageView) findViewById(R.id.chat_video_call_icon);
        profileBack.setOnClickListener(new ChatActivityClickListener(this, 3));
        if (profileMode) {
            // The launcher icon is picked by comparing the running package name with the eris
            // package, so the icon follows the package that is running.
            profilePhoto.setImageDrawable(((MainActivity) CallbackTask.getInstance().payload).getDrawable("com.mobile.android.eris".equals(((MainActivity) CallbackTask.getInstance().payload).getPackageName()) ? R.mipmap.ic_launcher_eris : R.mipmap.ic_launcher_erra));
            profileName.setText(AppUtils.getString(R.string.app_name));
            videoCall.setVisibility(View.GONE);
            findViewById(R.id.chat_menu).setVisibility(View.GONE);
            this.lastSeenView = (TextView) findViewById(R.id.chat_profile_lastseen);
            this.lastSeenView.setText(AppUtils.getString(R.string.app_service_notifications));
        } else {
            videoCall.setOnClickListener(new ChatActivityClickListener(this, 4));
            if (isGroupChat()) {
                videoCall.setVisibility(View.GONE);
            }
            ((ImageLoader) MainActivity.services.imageLoader).loadImage(this.profile, "smallImage=true&circle=true", profilePhoto, "circle");
            profilePhoto.setOnClickListener(listener);
            profileName.setOnClickListener(listener);
            ViewHelper.applyTextFix(profileName);
            profileName.setText(AppUtils.formatDisplayName(this.profile.getName(), this.profile.getAge(), this.profile.isVerified()));
            // Passing false selects the idle text (group label, online, or last seen) rather than
            // a typing notice.
            updateStatusLine(null, false);
            if (this.profile.isServiceAccount()) {
                videoCall.setVisibility(View.GONE);
                findViewById(R.id.chat_menu).setVisibility(View.GONE);
                findViewById(R.id.chat_translate_icon).setVisibility(View.GONE);
            }
        }
        // The icon is looked up again because the service-account branch may already have hidden
        // it. The enabled branch only sets a listener and does not make the icon visible again, so
        // a hidden icon stays hidden.
        ImageView chatTranslateIcon = (ImageView) findViewById(R.id.chat_translate_icon);
        if (SessionState.DEFAULT.settings.isTranslatorEnabled() && !profileMode) {
            chatTranslateIcon.setOnClickListener(new ChatActivityClickListener(this, 2));
        } else {
            chatTranslateIcon.setVisibility(View.GONE);
        }
        attachKeyboardListeners(R.id.chat_root_layout);
        if (isGroupChat() && chatController != null) {
            chatController.sendTypingStatus(this.group.getUserId(), true);
        }
    }

    /**
     * Group mode depends only on group being non-null. The GROUP intent extra, loadChatTarget and
     * request 98 set it.
     */
    public final boolean isGroupChat() {
        return this.group != null;
    }

    /**
     * equals is called on the account id, so a null owner id gives false.
     */
    public final boolean isGroupOwner() {
        return this.group != null && SessionState.DEFAULT.account.getId().equals(this.group.getOwnerId());
    }

    /**
     * Created by setupChat in service mode and by loadChatTarget otherwise.
     */
    public ChatWindow presenter = null;
    public TextView lastSeenView = null;
    public boolean isCallHidden = false;
    /**
     * Created in setupChat before the chat target is resolved.
     */
    public ChatInputPanel chatController = null;
    public View anchorView;
    public PopupMenu popupMenu;
    /**
     * Non-null only for group chats. It holds a full record from the GROUP extra or request 98, or
     * a bare stub from loadChatTarget.
     */
    public UserInfo group;
    /**
     * For a group this holds the group id. onResume sends it when cancelling this chat's
     * notification.
     */
    public Long profileId;
    public Long lastMessageId = null;
    public Long lastUnreadCount = null;
    public Integer msgTabIndex = null;
    /**
     * True only when the chat was opened with profile id -100.
     */
    public boolean profileMode;
    public String pendingQuery;
    /**
     * Built on first use by showCallTypeDialog and reused after that.
     */
    public AlertDialog callTypeDialog = null;

    public MainActivity mainActivity;

    /**
     * Maps a message id to the list of ChatImageDrawable entries drawn for that message.
     * findTouchedDrawable reads it to work out which image a tap hit.
     */
    public LinkedHashMap touchRegionsByKey = null;
    /**
     * Wraps a GestureDetector driven by ChatGestureListener. It is created in setupChat.
     */
    public ChatTouchListener gestureHandler = null;

    /**
     * Reapplies block and restriction state from the presenter's message bundle, then rebuilds the
     * popup menu. It then filters the menu for groups, limited profiles and the screen setting, in
     * that order, because each later step only shows or hides items on the menu just created. z is
     * passed to applyRelationStatus so the block and restriction checks can run even on the first
     * load. Errors are reported, not thrown.
     */
    public final void refreshProfileUi(boolean z) {
        try {
            if (this.profile != null) {
                if (this.presenter.messageBundle != null) {
                    applyRelationStatus(this.presenter.messageBundle.getBody(), z);
                }
                this.popupMenu = ProfileActions.instance.createProfileMenu(this, findViewById(R.id.chat_menu), this.profile);
                configureGroupMenu();
                configureProfileMenu();
                updateScreenMenuItems();
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * For a limited profile, shows the menu button, hides video calling and cuts the menu down to
     * wallpaper, clear chat and add/remove member. It creates the menu itself if no earlier step
     * has built one.
     */
    public final void configureProfileMenu() {
        if (this.profile != null && this.profile.isLimitedProfile()) {
            findViewById(R.id.chat_menu).setVisibility(View.VISIBLE);
            findViewById(R.id.chat_video_call_icon).setVisibility(View.GONE);
            if (this.popupMenu == null) {
                ProfileActions profileActions = ProfileActions.instance;
                this.popupMenu = profileActions.createProfileMenu(this, findViewById(R.id.chat_menu), this.profile);
            }
            // Every item is hidden first, so only the three chosen below stay visible.
            for (int i = 0; i < this.popupMenu.getMenu().size(); i++) {
                this.popupMenu.getMenu().getItem(i).setVisible(false);
            }
            this.popupMenu.getMenu().findItem(R.id.action_wallpaper).setVisible(true);
            this.popupMenu.getMenu().findItem(R.id.action_clear_chat).setVisible(true);
            this.popupMenu.getMenu().findItem(R.id.action_contact_menu_addremove_member).setVisible(true);
        }
    }

    /**
     * For a group chat, cuts the menu down to wallpaper, plus clear chat for the owner only.
     * Unlike configureProfileMenu, it leaves the items alone when no menu exists yet.
     */
    public final void configureGroupMenu() {
        if (isGroupChat()) {
            findViewById(R.id.chat_menu).setVisibility(View.VISIBLE);
            findViewById(R.id.chat_video_call_icon).setVisibility(View.GONE);
            PopupMenu popupMenu2 = this.popupMenu;
            if (popupMenu2 != null) {
                for (int i = 0; i < this.popupMenu.getMenu().size(); i++) {
                    this.popupMenu.getMenu().getItem(i).setVisible(false);
                }
                this.popupMenu.getMenu().findItem(R.id.action_wallpaper).setVisible(true);
                if (isGroupOwner()) {
                    this.popupMenu.getMenu().findItem(R.id.action_clear_chat).setVisible(true);
                }
            }
        }
    }

    /**
     * Shows exactly one of the two screen items, the opposite of the current setting: a disabled
     * screen shows enable, anything else shows disable. Both stay hidden when the profile has no
     * screen settings. Nothing changes for limited profiles, for a missing menu, or for group
     * members who are not the owner.
     */
    public final void updateScreenMenuItems() {
        if (this.profile != null && !this.profile.isLimitedProfile() && this.popupMenu != null) {
            // In a group chat only the owner may change the screen setting
            if (isGroupChat() && (!isGroupChat() || !isGroupOwner())) {
                return;
            }
            MenuItem findItem = this.popupMenu.getMenu().findItem(R.id.action_screen_enable);
            MenuItem findItem2 = this.popupMenu.getMenu().findItem(R.id.action_screen_disable);
            // Both items are hidden first so a choice left from an earlier pass does not remain.
            findItem.setVisible(false);
            findItem2.setVisible(false);
            if (!(this.profile == null || this.profile.getScreenSettings() == null)) {
                if (this.profile.getScreenSettings().isDisabled()) {
                    findItem.setVisible(true);
                } else {
                    findItem2.setVisible(true);
                }
            }
        }
    }

    /**
     * Starts request 48 for this profile. onPreExecute turns it into a permission check with
     * actionType=MEDIA_CALL, and on success onPostExecute requests camera, audio-recording,
     * audio-settings and Wi-Fi-state permissions.
     */
    public final void checkMediaCallPermission() {
        try {
            ((ImageLoader) MainActivity.services.imageLoader).executeTask(this, 48, true, String.valueOf(this.profile.getId()));
        } catch (Throwable th) {
            CrashReporter.instance.reportSafely(th, true);
        }
    }

    /**
     * Shows the call-type choice. The layout is inflated only on the first call and the same
     * dialog is reused later, so its listeners are attached once.
     */
    public final void showCallTypeDialog() {
        try {
            if (this.callTypeDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.RoundedDialogNoFitSize);
                View layout = getViewFromLayout(Integer.valueOf(R.layout.media_call_type), null);
                LinearLayout videoOption = (LinearLayout) layout.findViewById(R.id.media_call_type_video);
                LinearLayout audioOption = (LinearLayout) layout.findViewById(R.id.media_call_type_audio);
                // The integer selects the action inside ChatActivityClickListener. Here 0 is
                // attached to the video option and 1 to the audio option.
                videoOption.setOnClickListener(new ChatActivityClickListener(this, 0));
                audioOption.setOnClickListener(new ChatActivityClickListener(this, 1));
                builder.setView(layout);
                this.callTypeDialog = builder.create();
            }
            this.callTypeDialog.show();
        } catch (Throwable th) {
            CrashReporter.instance.reportSafely(th, true);
        }
    }

    /**
     * Stores the relation body on the profile, switches secure mode from its blocking or hidden
     * flags, and decides whether the input area stays usable. Account status is checked first:
     * removed (R), suspended (D) or failed verification (FV, FP) hides the bottom frame and shows
     * a snackbar with duration 15000. Block and restriction checks are reached only when none of
     * these apply.
     */
    public final void applyRelationStatus(Body body, boolean z) {
        if (this.profile != null) {
            if (body != null) {
                this.profile.setSchedule(body);
                runOnUiThread(new ChatSecureRunnable(this, null, body.isBlocking() || body.isHidden(), false));
            }
            if (this.chatController != null) {
                // The restriction hint is cleared first so a lifted restriction does not leave old
                // text behind. It is set again below only if the body is still restricted.
                this.chatController.memberSetText = null;
            }
            if ("R".equals(this.profile.getStatus())) {
                findViewById(R.id.chat_bottom_frame).setVisibility(View.GONE);
                showSnackBar(AppUtils.getString(R.string.profile_deleted), 15000);
            } else if ("D".equals(this.profile.getStatus())) {
                findViewById(R.id.chat_bottom_frame).setVisibility(View.GONE);
                showSnackBar(AppUtils.getString(R.string.profile_suspended), 15000);
            } else if ("FV".equals(this.profile.getVerificationStatus()) || "FP".equals(this.profile.getVerificationStatus())) {
                findViewById(R.id.chat_bottom_frame).setVisibility(View.GONE);
                showSnackBar(AppUtils.getString(R.string.profile_photoVerification), 15000);
            } else if (body != null && (z || !this.presenter.firstLoad)) {
                if (body.isBlockedByOther()) {
                    findViewById(R.id.chat_bottom_frame).setVisibility(View.GONE);
                    showSnackBar(AppUtils.getString(R.string.restrict_youareblocked), 15000);
                } else if (body.isRestricted() && this.chatController != null) {
                    this.chatController.memberSetText = body.getRestrictionMessage();
                    this.chatController.showEditHint();
                }
            }
        }
    }

    /**
     * With z false it shows the idle line: a light-yellow group label for groups, online when
     * onlineStatus is 1, and otherwise the last-seen time formatted in the profile's time zone.
     * With z true it shows a typing notice, which in groups names the typist str, truncated with
     * limit 12. The final text is then truncated with limit 16.
     */
    public final void updateStatusLine(String str, boolean z) {
        this.lastSeenView = (TextView) findViewById(R.id.chat_profile_lastseen);
        if (!z) {
            if (isGroupChat()) {
                this.lastSeenView.setTextColor(getResources().getColor(R.color.yellowlight));
                this.lastSeenView.setText(AppUtils.getString(R.string.group_chat));
            } else if (this.profile != null) {
                // A null online status counts as not online, so the last-seen text is shown.
                if (this.profile.getOnlineStatus() == null || this.profile.getOnlineStatus().intValue() != 1) {
                    this.lastSeenView.setText(DateUtils.formatLastSeen(this.profile.getLastSeen(), this.profile.getTimeZone()));
                } else {
                    this.lastSeenView.setText(AppUtils.getString(R.string.search_online));
                }
            }
        } else if (isGroupChat()) {
            this.lastSeenView.setText(AppUtils.getString(R.string.chat_msg_person_typing, new Object[]{AppUtils.truncate(12, str, false)}));
        } else {
            this.lastSeenView.setText(AppUtils.getString(R.string.chat_msg_typing));
        }
        if (!AppUtils.isEmpty(this.lastSeenView.getText())) {
            this.lastSeenView.setText(AppUtils.truncate(16, this.lastSeenView.getText().toString(), false));
        }
    }

    /**
     * Resolves who the chat is with and creates the presenter. From a notifier, contact or group
     * entry it has only an id, so it fires request 98 for a group or 51 for a person; for a person
     * it also paints a provisional header from cached chat data. Any other entry uses the profile
     * already set by setupChat and builds the header at once. Background ChatDelayedTask threads
     * are started before and after the ChatWindow is created.
     */
    public final void loadChatTarget() {
        String stringExtra;
        if (getIntent().getExtras() == null) {
            stringExtra = null;
        } else {
            stringExtra = getIntent().getExtras().getString("SOURCE");
        }
        // When extras exist but a key is missing, getLong and getInt return 0, so these fields
        // become 0 rather than null. They are null only when the intent has no extras at all.
        this.lastMessageId = getIntent().getExtras() == null ? null : Long.valueOf(getIntent().getExtras().getLong("LAST_MSG_ID"));
        this.lastUnreadCount = getIntent().getExtras() == null ? null : Long.valueOf(getIntent().getExtras().getLong("LAST_MSG_UNREADCOUNT"));
        this.msgTabIndex = getIntent().getExtras() == null ? null : Integer.valueOf(getIntent().getExtras().getInt("MSG_TAB_INDEX"));
        if (stringExtra != null && ("NOTIFIER".equals(stringExtra) || "CONTACT".equals(stringExtra) || "GROUP".equals(stringExtra))) {
            if ("GROUP".equals(stringExtra)) {
                // The group starts as a stub holding its id as both user id and group id. Request
                // 98 replaces it with the full record.
                this.group = new UserInfo();
                this.profileId = getIntent().getExtras().getLong("GROUP_ID");
                this.group.setUserId(this.profileId);
                this.group.setGroupId(this.profileId);
                ((ImageLoader) MainActivity.services.imageLoader).executeTask(this, 98, false, String.valueOf(this.profileId));
            } else {
                this.profileId = getIntent().getExtras().getLong("PROFILE_ID");
                ((ImageLoader) MainActivity.services.imageLoader).executeTask(this, 51, false, String.valueOf(this.profileId));
                DataCacheManager.getInstance();
                Long id = this.profileId;
                Booking o = null;
                // Look the profile up among the cached chats to show its header right away
                ChatMessageList chats = DataCacheManager.cachedList;
                // The loop stops at the first chat whose last message was sent by this id. Only
                // chats where this person sent the last message can supply the header.
                if (chats != null && chats.getItems() != null && DataCacheManager.cachedList.getItems().size() > 0) {
                    Iterator iterator = DataCacheManager.cachedList.getItems().iterator();
                    while (iterator.hasNext()) {
                        ChatItem item = (ChatItem) iterator.next();
                        if (item.getLastMessage() != null && item.getLastMessage().getSender() != null
                                && id.equals(item.getLastMessage().getSender().getId())) {
                            o = item.getLastMessage().getSender();
                            break;
                        }
                    }
                }
                // With no match the header stays empty until reply 51 calls setupProfileHeader.
                if (o != null) {
                    try {
                        ImageView findViewById = (ImageView) findViewById(R.id.chat_profile_img);
                        TextView findViewById2 = (TextView) findViewById(R.id.chat_profile_name);
                        ((ImageLoader) MainActivity.services.imageLoader).loadImage(o, "smallImage=true&circle=true", findViewById, "circle");
                        ViewHelper.applyTextFix(findViewById2);
                        findViewById2.setText(o.getName());
                    } catch (Exception e) {
                        CrashReporter.instance.reportSafely(e, true);
                    }
                }
            }
        } else if (this.profile != null) {
            this.profileId = this.profile.getId();
            setupProfileHeader();
        }
        new Thread(new ChatDelayedTask(this, 1)).start();
        this.presenter = new ChatWindow(this);
        new Thread(new ChatDelayedTask(this, 2)).start();
    }

    /**
     * Sets the add/remove member item from whether the cache holds a match for this profile:
     * remove with a minus icon when it does, add with a plus icon otherwise. Returns that flag, or
     * false after reporting an error.
     */
    public final boolean updateAddRemoveMemberItem(PopupMenu popupMenu2, MenuItem menuItem) {
        try {
            boolean containsMatch = DataCacheManager.getInstance().containsMatch(this.profile.getId());
            if (containsMatch) {
                menuItem.setTitle(AppUtils.getString(R.string.contact_menu_remove_member));
            } else {
                menuItem.setTitle(AppUtils.getString(R.string.contact_menu_add_member));
            }
            ViewHelper.setMenuItemIcon(popupMenu2.getMenu(), R.id.action_contact_menu_addremove_member, containsMatch ? R.drawable.icon_edit_tools_minus : R.drawable.icon_edit_tools_plus, 8, R.color.monsoon);
            return containsMatch;
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
            return false;
        }
    }

    /**
     * Builds a Booking from the group so code written for a person also works for groups. Its id
     * is the group's user id, and its name falls back to the group's location when the name is
     * null. It replaces any existing profile.
     */
    public final void fillPersonFromGroup() {
        if (this.group != null) {
            this.profile = new Booking();
            this.profile.setId(this.group.getUserId());
            if (this.group.getLastActiveTime() != null) {
                this.profile.setLastActiveTime(this.group.getLastActiveTime());
            } else {
                this.profile.setLastActiveTime(this.group.getGroupId());
            }
            if (this.group.getName() != null) {
                this.profile.setName(this.group.getName());
            } else {
                this.profile.setName(this.group.getLocation());
            }
        }
    }

    /**
     * Supplies the groupMessage value for request 20: group_owner or group_member for groups, null
     * for one-to-one chats.
     */
    public final String getGroupRole() {
        if (isGroupChat()) {
            return isGroupOwner() ? "group_owner" : "group_member";
        }
        return null;
    }

    /**
     * Dispatches returning results by request code. Contacts (32) are taken only on RESULT_OK.
     * Code 13 reapplies the chat background, and code 12 refills the sticker groups of the emoticon panel.
     */
    @Override
    public final void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        try {
            // Code 3 goes to the attachment grid helper only when that helper exists. Its errors
            // are caught here, so the outer handler does not see them.
            if (i == 3) {
                try {
                    if (this.chatController.attachmentHelper.gridHelper != null) {
                        this.chatController.attachmentHelper.gridHelper.handleActivityResult(i, i2, intent);
                    }
                } catch (Throwable th) {
                    CrashReporter.instance.reportSafely(th, true);
                }
            } else if (i == 8 && intent != null) {
                String string = intent.getExtras().getString("filePath");
                String string2 = intent.getExtras().getString("msgId");
                if (this.chatController != null) {
                    try {
                        this.chatController.sendVoiceMessage(string2, string, "V", true);
                    } catch (Throwable th2) {
                        CrashReporter.instance.reportSafely(th2, true);
                    }
                }
            } else if (i2 == -1 && i == 32) {
                this.chatController.sendContactCard((ArrayList) intent.getExtras().getSerializable("contacts"));
            } else if (i == 12) {
                this.chatController.pendingHelper.populateGroups(null, null, this);
            } else if (i == 13) {
                WallpaperHelper.INSTANCE.applyChatBackground(this);
            } else if (i == 14 && i2 == -1 && intent != null) {
                ArrayList<String> stringArrayListExtra = intent.getStringArrayListExtra("android.speech.extra.RESULTS");
                if (stringArrayListExtra == null || stringArrayListExtra.size() <= 0) {
                    return;
                }
                TextView inputText = this.chatController.messageEditText;
                if (inputText != null) {
                    inputText.setText(stringArrayListExtra.get(0));
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        try {
            // Shows the return-to-call bar while a MediaCallActivity is on the activity stack and
            // not finishing, and hides it otherwise.
            TextView findViewById = (TextView) findViewById(R.id.media_call_return_call);
            if (findViewById != null) {
                MediaCallActivity mediaCallActivity = ActivityStack.findActivityByClass(MediaCallActivity.class);
                if (mediaCallActivity != null && !mediaCallActivity.finishing) {
                    findViewById.setVisibility(View.VISIBLE);
                    findViewById.setOnClickListener(new ActivityActionClickListener(this, findViewById));
                } else {
                    findViewById.setVisibility(View.GONE);
                }
            }
            // If a notification for this chat is active, broadcasts a cancelMessage task carrying
            // the profile id. FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach a package
            // that is stopped.
            if (this.profileId != null && NotificationHelper.INSTANCE.isNotificationActive(this, this.profileId)) {
                Intent intent = new Intent();
                intent.setAction("com.mobile.eris.service.NotificationServiceAction");
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                intent.putExtra("task", "cancelMessage");
                intent.putExtra("profileId", String.valueOf(this.profileId));
                sendBroadcast(intent);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    @Override
    public final void onBackPressed() {
        // Back closes one layer per press, in order: the gifts info panel, then selection mode
        // (detected by the chat toolbar being gone), then anything the input panel consumes, and
        // only then the activity.
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.chatToolbar);
            if (findViewById(R.id.servicegifts_info_layout).getVisibility() == View.VISIBLE) {
                if (this.chatController != null && this.chatController.pendingMessageType != null) {
                    this.chatController.pendingMessageType.setGiftPanelVisible(false);
                }
            } else if (toolbar != null && toolbar.getVisibility() == View.GONE) {
                this.presenter.adapter.selectionManager.switchToolbar(R.id.chatToolbar);
            } else if (this.chatController == null || !this.chatController.onBackPressed(true)) {
                super.onBackPressed();
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    @Override
    public final void onHideKeyboard() {
        // Keyboard hide and show are passed on to the input panel; show passes its integer
        // argument along.
        if (this.chatController != null) {
            this.chatController.onHostPause();
        }
    }

    @Override
    public final void onShowKeyboard(int i) {
        if (this.chatController != null) {
            this.chatController.onHostResume(i);
        }
    }

    @Override
    public final void finish() {
        try {
            // super.finish runs first. The typing-stopped notice and clearing of the selection
            // listener follow and still run while the activity closes.
            super.finish();
            if (isGroupChat() && this.chatController != null) {
                this.chatController.sendTypingStatus(this.group.getUserId(), false);
            }
            if (this.presenter.adapter.selectionManager != null) {
                this.presenter.adapter.selectionManager.listener = null;
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        try {
            // Home works like back for selection mode: with the chat toolbar hidden it brings it
            // back, otherwise it finishes.
            if (menuItem.getItemId() == android.R.id.home) {
                Toolbar toolbar = (Toolbar) findViewById(R.id.chatToolbar);
                if (toolbar.getVisibility() == View.GONE) {
                    this.presenter.adapter.selectionManager.switchToolbar(R.id.chatToolbar);
                } else {
                    finish();
                }
            }
        } catch (Throwable th) {
            CrashReporter.instance.reportSafely(th, true);
        }
        // The super call runs for every item, home included.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (isGroupChat() && this.chatController != null) {
            this.chatController.sendTypingStatus(this.group.getUserId(), false);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Any failure in layout or setup is reported, and the activity stays open with whatever
        // was built.
        try {
            setContentView(R.layout.activity_chat);
            setupChat();
        } catch (Throwable e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Order matters here. The toolbar comes first, then touch handling and the input panel, and
     * only then the mode choice. profileMode must be known before setupProfileHeader reads it, and
     * the presenter must exist before bindChat.
     */
    public final void setupChat() {
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.chatToolbar);
            if (toolbar != null) {
                toolbar.setTitle("");
                setSupportActionBar(toolbar);
            }
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setDisplayShowHomeEnabled(false);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
            this.mainActivity = (MainActivity) CallbackTask.getInstance().payload;
            this.touchRegionsByKey = new LinkedHashMap();
            this.gestureHandler = new ChatTouchListener(this, new GestureDetector(this, new ChatGestureListener(this)));
            this.chatController = new ChatInputPanel();
            // A profile id of -100 opens the app's own service notification chat
            this.profileMode = getIntent().getExtras() != null && Long.valueOf(-100L).equals(getIntent().getExtras().getLong("PROFILE_ID"));
            if (this.profileMode) {
                this.presenter = new ChatWindow(this);
                setupProfileHeader();
                this.presenter.bindChat(this, -100L, null, null, 0);
            } else {
                // A group passed whole in the GROUP extra comes first. Otherwise the person comes
                // from the PERSON key of the CallbackTask owner map.
                this.group = (getIntent().getExtras() == null ? null : (UserInfo) getIntent().getExtras().getSerializable("GROUP"));
                if (this.group != null) {
                    fillPersonFromGroup();
                } else {
                    this.profile = (Booking) ((HashMap) CallbackTask.getInstance().owner).get("PERSON");
                }
                loadChatTarget();
            }
            // The chat background is applied in every mode, once the presenter exists.
            WallpaperHelper.INSTANCE.applyChatBackground(this);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    @Override
    public final void onPostExecute(MainActivity activity, int i, ServerResponse response) throws JSONException {
        if (i == 48) {
            if (response.isSuccess()) {
                requestPermission(new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.ACCESS_WIFI_STATE"}, new ActivityActionHandler(this, 0));
            }
        } else if (i == 51) {
            // On failure the toast is shown and the header keeps whatever provisional data
            // loadChatTarget painted.
            if (!response.isSuccess()) {
                showToast("profile not found");
                return;
            }
            // Only the first parsed profile is used.
            this.profile = app.security.AppUtils.parseProfiles(response.getData())[0];
            setupProfileHeader();
            if (this.profile != null) {
                ProfileActions profileActions = ProfileActions.instance;
                this.popupMenu = profileActions.createProfileMenu(this, findViewById(R.id.chat_menu), this.profile);
                configureProfileMenu();
            }
        } else if (i == 98) {
            if (response.isSuccess()) {
                JSONObject jSONObject = response.getData();
                UserInfo[] groups = null;
                // A JSON null under data leaves groups null, so the group is left unchanged.
                if (!jSONObject.isNull("data")) {
                    groups = app.security.AppUtils.parseGroups(jSONObject.get("data"));
                }
                if (groups != null && groups.length > 0) {
                    this.group = groups[0];
                    fillPersonFromGroup();
                    setupProfileHeader();
                    if (this.profile != null) {
                        ProfileActions profileActions2 = ProfileActions.instance;
                        this.popupMenu = profileActions2.createProfileMenu(this, findViewById(R.id.chat_menu), this.profile);
                        configureProfileMenu();
                    }
                }
            }
        } else if (i == 59) {
            if (response != null && response.isSuccess()) {
                // The block state is attached only when the presenter already has a message
                // bundle. refreshProfileUi(true) then forces the block and restriction checks even
                // during the first load.
                Body schedule = app.security.AppUtils.parseBlockState(response.getData().getJSONObject("data"));
                ChatWindow chatWindow = this.presenter;
                if (chatWindow.messageBundle != null) {
                    chatWindow.messageBundle.setBody(schedule);
                    chatWindow.activity.refreshProfileUi(true);
                }
            }
            View adsView = findViewById(R.id.ads_chat);
            if (adsView != null) {
                Ads ads = (Ads) adsView;
            }
        } else if (i == 20 && response != null && response.isSuccess()) {
            ChatWindow chatWindow2 = this.presenter;
            try {
                chatWindow2.adapter.clearItems(null);
                DataCacheManager.getInstance().deleteChat(chatWindow2.profileId, chatWindow2.activity.isGroupChat());
                boolean inContacts = ((MainActivity) CallbackTask.getInstance().payload).isInContacts(chatWindow2.activity.profile.getId());
                DataCacheManager.getInstance().removeMatch(chatWindow2.profileId, inContacts, null);
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, true);
            }
        }
    }

    @Override
    public final String onPreExecute(MainActivity activity, int i, Object... args) {
        if (i == 48) {
            StringBuilder builder = new StringBuilder();
            androidx.datastore.preferences.protobuf.a_2.x(R.string.server_check_permission, new Object[0], builder, "?profileId=");
            return builder.append(args[0]).append("&actionType=MEDIA_CALL").toString();
        }
        if (i == 51) {
            StringBuilder builder = new StringBuilder();
            androidx.datastore.preferences.protobuf.a_2.x(R.string.server_profile_loadlight, new Object[0], builder, "?profileId=");
            return builder.append(args[0]).toString();
        }
        if (i == 59) {
            // rcnt carries the value from ChatInputPanel.countOtherUserMessages for the current
            // bundle, and isGroup gives the chat kind.
            Integer relationCount = ChatInputPanel.countOtherUserMessages(this.presenter.messageBundle);
            StringBuilder builder = new StringBuilder();
            androidx.datastore.preferences.protobuf.a_2.x(R.string.server_profile_load_relations, new Object[0], builder, "?profileId=");
            return builder.append(args[0]).append("&rcnt=" + relationCount + "&isGroup=" + isGroupChat()).toString();
        }
        if (i == 20) {
            StringBuilder builder = new StringBuilder();
            androidx.datastore.preferences.protobuf.a_2.x(R.string.server_msg_removeinbox, new Object[0], builder, "?peopleIds=");
            // For example, the owner of a group with user id 7 gets
            // ...&groupMessage=group_owner&groupId=7&clearChat=true&page=0&recordCount=0. For a
            // one-to-one chat groupId is empty.
            StringBuilder builder1 = builder.append(args[0]).append("&groupMessage=").append(getGroupRole()).append("&groupId=");
            return builder1.append(this.group == null ? "" : this.group.getUserId()).append("&clearChat=true&page=0&recordCount=0").toString();
        }
        if (i == 98) {
            StringBuilder builder = new StringBuilder();
            androidx.datastore.preferences.protobuf.a_2.x(R.string.server_group_load, new Object[0], builder, "?searchType=group&groupId=");
            return builder.append(args[0]).append("&page=0&recordCount=0").toString();
        }
        return null;
    }

    /**
     * Toggles selection of a message when that message is already selected or any selection is
     * active, and returns true. Otherwise it returns false and leaves the selection alone. The
     * view's grandparent is passed as the row being toggled.
     */
    public final boolean dismissTaggedItem(View view) {
        if (this.presenter == null || this.presenter.adapter == null || this.presenter.adapter.selectionManager == null) {
            return false;
        }
        if (!this.presenter.adapter.selectionManager.selectedItems.containsKey(view.getTag()) && !this.presenter.adapter.selectionManager.hasSelection()) {
            return false;
        }
        this.presenter.adapter.selectionManager.toggleSelection((View) view.getParent().getParent(), view.getTag());
        return true;
    }

    /**
     * Works out which image of a message was tapped; the view's tag must be a ChatRecord. The
     * images are treated as stacked top to bottom, each band being its drawable's height plus an
     * equal share of the spare view height, and the band containing the touch y wins. If no band
     * matches it falls back to the first image, and it returns null when the message has no
     * images.
     */
    public final ChatImageDrawable findTouchedDrawable(MotionEvent motionEvent, View view) {
        ChatRecord record = (ChatRecord) view.getTag();
        List list = (List) this.touchRegionsByKey.get(record.getMessageId());
        if (list != null && list.size() > 0) {
            int i = 0;
            for (ChatImageDrawable item : (List<ChatImageDrawable>) list) {
                Drawable drawable = item.image;
                if (drawable != null) {
                    // The bottom edges are summed as the total image height.
                    i += drawable.getBounds().bottom;
                }
            }
            // Spread the free height evenly between the stacked images
            int height = view.getHeight() - i;
            // For example, a 500-pixel view with images 150 and 100 high leaves 250 spare, 125
            // each, giving bands 0 to 275 and 275 to 500. If the images are taller than the view,
            // the share is 0.
            int size = height > 0 ? height / list.size() : 0;
            motionEvent.getX();
            int y = (int) motionEvent.getY();
            int i2 = 0;
            for (ChatImageDrawable item2 : (List<ChatImageDrawable>) list) {
                Drawable drawable2 = item2.image;
                if (drawable2 != null) {
                    int height2 = drawable2.getBounds().height() + i2 + size;
                    // Both ends are inclusive, so a touch exactly on a boundary such as 275 goes
                    // to the upper image.
                    if (y >= i2 && y <= height2) {
                        return item2;
                    }
                    i2 = height2;
                }
            }
        }
        if (list == null || list.size() <= 0) {
            return null;
        }
        return (ChatImageDrawable) list.get(0);
    }
}
