/*
 * Drives the message grid of one open conversation, either one-to-one or group. bindChat fills a
 * ChatMessageAdapter from the conversation cached in DataCacheManager and decides whether to
 * request history. Requests are identified by a numeric cursor: onPreExecute builds the request
 * URL for cursors 74, 3, 29 and 87, and onPostExecute applies the responses for 74, 3 and 29. A
 * history response replaces the adapter contents only when it differs from the cached copy.
 * messageBundle is the shared conversation state read and written by binding, responses,
 * addMessage, persistMessages and updateTranslatorBar, while scrollState, scrollTarget and
 * lastVisibleIndex carry scroll progress from scrollToPosition through onScrolled to
 * onScrollStateChanged.
 */
package app.ui;

import android.graphics.Point;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.util.CollectionUtils;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.Ads;
import com.mobile.eris.model.ChatMessage2;
import com.mobile.eris.model.ChatRecord;
import com.mobile.eris.model.Container;
import com.mobile.eris.model.Body;
import com.mobile.eris.model.ServerResponse;
import com.mobile.eris.model.UserProfile;
import com.mobile.eris.socket.WebSocket;

import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.DataCacheManager;
import app.util.DateUtils;
import app.util.FormClickListener;
import app.util.PurchaseCallback;

import app.storage.ImageLoader;

import app.base2.ActivityStack;
import app.base2.AnimationLoader;
import app.base2.BaseGridController;
import app.base2.BaseItemAdapter;
import app.base2.SelectionManager;
import app.base2.SessionState;

import app.audio.transcode.BackgroundTask;
import app.call.ClickDispatcher;
import app.call.ResultCallback;
import app.chat.request.ResponseHandler;
import app.dialogs.NotificationCounter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Besides handling responses, the class relies on members it inherits, such as adapter, page,
 * attachGrid and buildPageQuery, which are used below without being declared here.
 */
public final class ChatWindow extends BaseGridController implements ResponseHandler {

    /**
     * Raw map from profile id to an Integer unread count, shared by every window. getUnreadCount
     * reads it, and bindChat drops the entry of the conversation it opens.
     */
    public static final HashMap unreadCounts = new HashMap();

    /**
     * Holds the value onScrolled computed on its previous call, which is visibleItemCount minus
     * one. Comparing the new value with it tells onScrolled whether the visible span grew or
     * shrank.
     */
    public int lastVisibleIndex = 0;
    /**
     * Refreshed on every touch from whether the adapter's selection manager has a selection. While
     * it is true, showPopupMenu does nothing.
     */
    public boolean scrollLocked;
    /**
     * Scroll phase: 0 is idle. scrollToPosition sets 1 when memberCount is positive. onScrolled
     * sets 2 once it starts centring the target row. onScrollStateChanged returns it to 0 when the
     * grid stops.
     */
    public int scrollState = 0;
    /**
     * Position last passed to scrollToPosition. onScrolled waits until this becomes the first
     * visible item.
     */
    public int scrollTarget = 0;
    /**
     * Raw screen coordinates of the latest touch, stored by recordTouch and used by showPopupMenu
     * to place the reaction popup.
     */
    public int touchX;
    public int touchY;
    /**
     * Partner profile id, or -100 for a group conversation (see bindChat).
     */
    public Long profileId = null;
    public GridView messageGrid = null;
    public ChatActivity activity = null;
    /**
     * True only when bindChat found cached messages. loadPage passes its negation to execute, and
     * onPostExecute then compares the server data with the cache instead of replacing it outright.
     */
    public boolean firstLoad = false;
    /**
     * Current conversation: header is the partner or group profile, items the messages in display
     * order, body the relation state, and footer the translation settings.
     */
    public Container messageBundle = null;
    public ChatTranslatorPanel footerView = null;
    /**
     * Translation settings taken from the cache at bind time. They are put back on messageBundle
     * when a response leaves its footer null, and their absence makes the history request ask for
     * translate info.
     */
    public UserProfile translateInfo = null;
    /**
     * Set once scrollIfLastMessage has started a scroll to the bottom, so the same scroll is not
     * issued again for each rebinding of the last row. Appending a message or updating the
     * translator bar clears it.
     */
    public boolean pendingScroll = false;
    /**
     * Emptied whenever a history response replaces messageBundle.
     */
    public final ArrayList pendingMessages = new ArrayList();
    public LinearLayout avatarRow = null;
    /**
     * Raw list read as ChatMessage2 entries by updateAvatarRow.
     */
    public ArrayList groupMembers = null;
    /**
     * Only read by scrollToPosition: a positive value turns on the centring step in onScrolled.
     */
    public int memberCount = 0;
    public ReactionEmojiDialog popupMenu = null;
    public boolean isGroup;
    /**
     * Lazily created by getInstance with the no-argument constructor, so activity and the grid
     * stay null until bindChat runs on it.
     */
    public static ChatWindow instance = null;

    public ChatWindow () {}

    /**
     * Sets only the activity. bindChat must still run before the grid, adapter or footer panel
     * exist.
     */
    public ChatWindow (ChatActivity activity) {
        this.activity = activity;
    }

    /**
     * Creates the shared window on first call and returns the same object afterwards.
     */
    public static ChatWindow getInstance() {
        if (instance == null) {
            instance = new ChatWindow();
        }
        return instance;
    }

    /**
     * Returns 0 when the profile has no entry and caps the count at 99: a stored 150 returns 99,
     * while a stored 7 returns 7. Stored values must be Integer or the cast throws.
     */
    public static int getUnreadCount(Long profileId) {
        Integer count = (Integer)unreadCounts.get(profileId);
        if (count != null) {
            return count > 99 ? 99 : count;
        }
        return 0;
    }

    /**
     * Null-aware equality that asks both sides, so a true result from either equals counts. Two
     * nulls are equal, and null against "x" is not.
     */
    public static boolean objectsEqual(Serializable first, Serializable second) {
        return first == null && second == null
                || first != null && first.equals(second)
                || second != null && second.equals(first);
    }

    /**
     * Compares chat id, type, title, parent, extra URL and content. The status state is compared
     * only when both records have a status; if either status is null that clause passes.
     * onPostExecute uses this both to detect a changed history and to pick records to mark clean.
     */
    public static boolean sameMessage(ChatRecord a, ChatRecord b) {
        return
                objectsEqual(a.getChatId(), b.getChatId()) &&
                        objectsEqual(a.getType(), b.getType()) &&
                        objectsEqual(a.getTitle(), b.getTitle()) &&
                        objectsEqual(a.getParent(), b.getParent()) &&
                        objectsEqual(a.getExtraUrl(), b.getExtraUrl()) &&
                        objectsEqual(a.getContent(), b.getContent()) &&
                        ( a.getStatus() == null || b.getStatus() == null || objectsEqual(a.getStatus().getState(), b.getStatus().getState()));
    }

    /**
     * Binds this window to a conversation. chatId, count and type are used only when cached
     * messages exist, to decide whether a reload can be skipped. Every other path calls
     * loadPage(0), including any exception thrown while reading the cache.
     */
    public void bindChat(ChatActivity chatActivity, Long profileId, Long chatId, Long count, Integer type) {
        // A profile id of -100 marks a group conversation. The flag is copied into the adapter and
        // guards the one-to-one-only steps below.
        boolean isGroupChat = Long.valueOf(-100L).equals(profileId);
        isGroup = isGroupChat;
        this.profileId = profileId;
        this.activity = chatActivity;
        // A new translator panel is created on each bind, and translateInfo is cleared so nothing
        // from the previous conversation carries over.
        footerView = new ChatTranslatorPanel(this, chatActivity, false);
        this.translateInfo = null;
        // The callback payload is expected to be the MainActivity; any other type makes this cast
        // throw.
        MainActivity context = (MainActivity) CallbackTask.getInstance().payload;
        this.messageGrid = this.activity.findViewById(R.id.chat_content);
        // With ALWAYS_SCROLL the grid moves to its bottom whenever the adapter data changes, which
        // keeps the newest message in view.
        messageGrid.setTranscriptMode(GridView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        boolean isGroup2 = isGroup;
        // The spacing is set to 0 first and then replaced by 7dp a few lines further down.
        ChatMessageAdapter messageAdapter = new ChatMessageAdapter(null);
        messageAdapter.spacing = 0;
        messageAdapter.window = this;
        messageAdapter.isGroup = isGroup2;
        messageAdapter.spacing = AppUtils.dpToPx(context, 7);
        BaseActivity topActivity = ActivityStack.getTopActivity();
        messageAdapter.baseActivity = topActivity;
        if (topActivity instanceof ChatActivity) {
            messageAdapter.chatActivity = (ChatActivity) topActivity;
        }
        // The names are swapped against the axes, but after the comparison screenHeight holds the
        // larger of the two dimensions. On a 1080x2340 screen it is 2340 in either orientation, so
        // the minimum image size comes from 780.
        Point screen = AppUtils.getScreenSize(context);
        int screenWidth = screen.y;
        int screenHeight = screen.x;
        if (screenWidth > screenHeight){
            screenHeight = screenWidth;
        }
        // halfWidth and minWidth are static. minWidth only ever grows, so it keeps the largest
        // value computed by any bind.
        ChatMessageAdapter.halfWidth = screen.x / 2;
        int minImageSize = AppUtils.calcItemSize(context, screenHeight/3);
        if (ChatMessageAdapter.minWidth < minImageSize) {
            ChatMessageAdapter.minWidth = minImageSize;
        }
        messageAdapter.cellWidth = AppUtils.dpToPx(topActivity, 22);
        messageAdapter.cellGap = AppUtils.dpToPx(topActivity, 4);
        // The result is unused. The call only throws if context is null.
        context.getClass();
        messageAdapter.imageLoader = (ImageLoader)MainActivity.appState.secondaryLoader;
        // Each row gesture goes through ReactionGestureListener, which is created with this
        // adapter.
        messageAdapter.gestureDetector = new GestureDetector(topActivity, new ReactionGestureListener(messageAdapter, 0));
        this.adapter = messageAdapter;
        this.attachGrid(this.messageGrid);
        // The touch listener and the item-click listener are built with this window as their first
        // argument.
        this.messageGrid.setOnTouchListener(new TouchDispatcher(this, 1));
        this.messageGrid.setOnItemClickListener(new ItemClickListener(this, 0));
        this.pendingScroll = false;
        this.firstLoad = false;
        try {
            // Page 0 is the newest page. loadPage replaces it with the requested page before each
            // fetch.
            this.page = 0;
            Container conversation = DataCacheManager.getInstance().getChatData(this.profileId, this.activity.isGroupChat());
            this.messageBundle = conversation;
            if (conversation != null && conversation.getItems() != null && messageBundle.getItems().length > 0) {
                firstLoad = true;
                translateInfo = messageBundle.getFooter();
                footerView.updateTranslateIcon();
                // Cached status rows that belong to the profile's booking id take on the profile's
                // current state and parent id, so stale cached statuses do not show before the
                // server answers.
                if (this.activity.profile != null && this.activity.profile.getBookingId() != null) {
                    for (ChatRecord chatRecord : messageBundle.getItems()) {
                        if (chatRecord.getStatus() != null && this.activity.profile.getBookingId().equals(chatRecord.getStatus().getBookingId())) {
                            chatRecord.getStatus().setState(this.activity.profile.getState());
                            chatRecord.getStatus().setParentId(this.activity.profile.getParentId());
                        }
                    }
                }
                // The cache is shown at once. The server history requested afterwards only
                // replaces it when it differs.
                this.adapter.replaceItems(this.messageBundle.getItems(), false, false);
                Object mainContext = CallbackTask.getInstance().payload;
                updateTranslatorBar();
                // Decides whether the cached history is already current. For types 0, 1,
                // GameMode.followingTab and 5, the reload is skipped when count is null or zero
                // and chatId equals the last cached message id. Type 2 also requires that last
                // message to be read. Any other type always reloads. Example: type 1, count 0,
                // chatId 42 and last cached id 42 skips the reload; the same call with count 3
                // reloads.
                if (chatId != null && chatId > 0L && type != null) {
                    boolean hasNewMessages = (count != null && count.intValue() > 0);
                    boolean shouldSkipLoad;
                    if (type.intValue() == 0 || type.intValue() == 1 || type.intValue() == GameMode.followingTab || type.intValue() == 5) {
                        if (!hasNewMessages && chatId.equals(messageBundle.getItems()[messageBundle.getItems().length - 1].getChatId())) {
                            shouldSkipLoad = true;
                        }
                        else {
                            shouldSkipLoad = false;
                        }
                    }
                    else {
                        if (type.intValue() == 2) {
                            final ChatRecord chatRecord2 = messageBundle.getItems()[messageBundle.getItems().length - 1];
                            shouldSkipLoad = (!hasNewMessages && chatRecord2.isRead() && chatId.equals(chatRecord2.getChatId()));
                        }
                        else {
                            shouldSkipLoad = false;
                        }
                    }
                    if (!shouldSkipLoad) {
                        this.loadPage(0);
                    }
                    else {
                        // The cached history is current: only mark everything as read.
                        chatActivity.getClass();
                        try {
                            // Issues cursor 59 with the partner profile id instead of a history
                            // fetch. A failure here is only reported.
                            chatActivity.mainActivity.getClass();
                            ((ImageLoader) MainActivity.appState.imageLoader).execute(chatActivity, 59, false, String.valueOf(chatActivity.profileId));
                        }
                        catch (Exception ex4) {
                            CrashReporter.instance.reportSafely(ex4, true);
                        }
                    }
                }
                else {
                    // Without a usable chatId and type, the server history is always requested.
                    this.loadPage(0);
                }
            }
            else {
                this.loadPage(0);
            }
        }
        catch (Exception ex5) {
            // Any failure while reading or applying the cache still falls back to a server load.
            CrashReporter.instance.reportSafely(ex5, true);
            this.loadPage(0);
        }
        // Remove from the unread cache.
        if ( unreadCounts.containsKey(profileId)) {
            unreadCounts.remove(profileId);
        }

        // Only one-to-one chats get a selection listener on the adapter.
        if (!isGroup) {
            adapter.selectionManager.listener = new ImageLoader(this, 12);
        }
        // Called with false, this does something only when the profile is refunded (see
        // syncReadStatus).
        syncReadStatus(false);
    }

    @Override
    public void loadPage(int newPage) {
        try {
            SessionState session = SessionState.instance;
            if (session.account != null) {
                this.page = newPage;
                ((MainActivity) CallbackTask.getInstance().payload).getClass();
                ((ImageLoader) MainActivity.appState.imageLoader).execute(this, 3, !this.firstLoad, String.valueOf(session.account.getBookingId()), String.valueOf(this.profileId));
            }
        }
        catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    @Override
    public void onPostExecute(MainActivity context, int cursor, ServerResponse response) throws JSONException{
        Container newData;
        if (cursor == 3) {
            if (response.isSuccess()) {
                JSONObject root = response.getJson();
                // The new container is built from the optional keys of "data": person becomes the
                // header, messages the items, relation the body and translateDTO the footer. Keys
                // that are missing leave those parts null.
                newData = new Container(0);
                if (!root.isNull("data")) {
                    JSONObject data = root.getJSONObject("data");
                    if (!data.isNull("person")) {
                        newData.setHeader(app.security.AppUtils.parseProfile(data.getJSONObject("person")));
                    }
                    if (!data.isNull("messages")) {
                        newData.setItems(app.security.AppUtils.parseChatMessages(data.get("messages")));
                    }
                    if (!data.isNull("relation")) {
                        newData.setBody(app.security.AppUtils.parseBlockState(data.getJSONObject("relation")));
                    }
                    if (!data.isNull("translateDTO")) {
                        newData.setFooter(app.security.AppUtils.parseTranslationSettings(data.getJSONObject("translateDTO")));
                    }
                }

                // In group chats both the new and the cached header are overwritten with the
                // group's identity, so the comparison below and the display use the group rather
                // than the server's person.
                if (this.activity.isGroupChat()) {
                    applyProfileNames(newData);
                    applyProfileNames(messageBundle);
                }

                // New items are normalized before the comparison, so they are checked in the same
                // form the adapter shows.
                AppUtils.normalizeMessages(newData.getItems());
                boolean shouldSync;
                // With a cache on screen, the server list counts as changed when either array is
                // null, when the lengths differ, or when any record at the same index fails
                // sameMessage. Example: 20 cached records against 21 from the server forces a
                // replace. An exception during the check also forces a replace.
                if (firstLoad && messageBundle != null) {
                    shouldSync = false;
                    try {
                        boolean desyncOccurred = false;
                        if (messageBundle.getItems() != null && newData.getItems() != null && messageBundle.getItems().length == newData.getItems().length) {
                            for (int i = 0; i < messageBundle.getItems().length; i++) {
                                if (i < newData.getItems().length && !sameMessage(messageBundle.getItems()[i], newData.getItems()[i])) {
                                    desyncOccurred = true;
                                    break;
                                }
                            }
                        } else {
                            desyncOccurred = true;
                        }
                        if (desyncOccurred) {
                            shouldSync = true;
                        }
                    } catch (Exception ex3) {
                        CrashReporter.instance.reportSafely(ex3, true);
                        shouldSync = true;
                    }
                    // When nothing changed in a one-to-one chat, the displayed items are kept.
                    // Only the relation body (for page 0, followed by a profile UI refresh) and
                    // the translation footer are copied from the server data.
                    if (!shouldSync && !isGroup) {
                        if (page == 0) {
                            Body relationState = newData.getBody();
                            if (messageBundle != null) {
                                messageBundle.setBody(relationState);
                                activity.refreshProfileUi(true);
                            }
                        }
                        if (messageBundle != null) {
                            messageBundle.setFooter(newData.getFooter());
                        }
                    }
                }
                else {
                    // Without cached data, the server result is always applied.
                    shouldSync = true;
                }
                if (shouldSync) {
                    // The previous bundle is kept so the records that reappear unchanged can be
                    // found below.
                    Container oldBundle = messageBundle;
                    messageBundle = newData;
                    pendingMessages.clear();
                    // This is always true here, because the whole branch runs only for cursor 3.
                    boolean shouldScrollDown = (cursor == 3);
                    // Only the first page clears the adapter and writes the cache, and only
                    // one-to-one conversations are cached here.
                    if (page == 0) {
                        adapter.clearItems(null);
                        if (!isGroup) {
                            DataCacheManager.getInstance().saveConversation(profileId, messageBundle, activity.isGroupChat(), true);
                        }
                    }
                    if (messageBundle != null) {
                        try {
                            // Each new record matching an old one by chat id or extra id, and
                            // equal under sameMessage, is marked clean. Example: 3 cached records
                            // plus 1 new in the response leaves the 3 matched ones clean. The scan
                            // compares every new record with every old one, and its failures are
                            // only reported.
                            if (oldBundle != null && oldBundle.getItems() != null && oldBundle.getItems().length != 0 && newData.getItems() != null && newData.getItems().length != 0) {
                                for (ChatRecord newData2 : newData.getItems()) {
                                    int length2 = oldBundle.getItems().length;
                                    for (int index2 = 0; index2 < length2; index2++) {
                                        final ChatRecord chatRecord2 = oldBundle.getItems()[index2];
                                        if (((newData2 .getChatId() != null && newData2 .getChatId().equals(chatRecord2.getChatId())) || (newData2 .getExtraId() != null && newData2 .getExtraId().equals(chatRecord2.getExtraId()))) && sameMessage(newData2 , chatRecord2)) {
                                            newData2.markClean();
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        catch (Exception ex2) {
                            CrashReporter.instance.reportSafely(ex2, true);
                        }
                    }
                    // Counts the rows from the first visible one to the end before the items
                    // change. For a page above 0 this keeps the same row at the top: with 20 rows
                    // and the first visible at 0, difference is 20; after an older page brings the
                    // total to 40, newPosition is 40 - 20 = 20.
                    int difference = adapter.getCount() - messageGrid.getFirstVisiblePosition();
                    ChatRecord[] records = messageBundle.getItems();
                    // The second argument is true, so replaceItems is asked to scroll down.
                    adapter.replaceItems(records, shouldScrollDown, false);
                    if (!isGroup) {
                        if (records != null && records.length != 0) {
                            // A read receipt goes out only for the first page of a history fetch,
                            // not for older pages.
                            if (page == 0 && cursor == 3) {
                                sendReadReceipt(records, profileId, false);
                            }
                        }
                        else {
                            // A one-to-one conversation with no messages shows the empty-window
                            // layout.
                            activity.findViewById(R.id.chat_empty_window_layout).setVisibility(View.VISIBLE);
                        }
                    }
                    if (page > 0) {
                        int newPosition = adapter.getCount() - difference;
                        // Detaching and reattaching the adapter rebuilds all rows before
                        // setSelection restores the position computed above.
                        refreshAdapter();
                        messageGrid.setAdapter(null);
                        messageGrid.setAdapter(adapter);
                        messageGrid.setSelection(newPosition);
                    }
                    else {
                        // For page 0, updateTranslatorBar also selects the last row and refreshes
                        // the adapter.
                        updateTranslatorBar();
                    }
                }
                // In group chats the extra id of the last received message is saved under
                // LAST_SERVICE_NEWS_MSGID, and the shared PurchaseCallback is created first if it
                // does not exist yet. Nothing is saved when that id is null.
                if (isGroup) {
                    if (newData.getItems() != null && newData.getItems().length > 0) {
                        if (PurchaseCallback.sharedInstance == null) {
                            PurchaseCallback.sharedInstance = new PurchaseCallback(15);
                        }
                        final PurchaseCallback activity2 = PurchaseCallback.sharedInstance;
                        final Long longValue = newData.getItems()[newData.getItems().length - 1].getExtraId();
                        activity2.getClass();
                        if (longValue != null) {
                            ((MainActivity)CallbackTask.getInstance().payload).getClass();
                            ((ImageLoader)MainActivity.appState.secondaryLoader).putString("LAST_SERVICE_NEWS_MSGID", longValue + "");
                        }
                    }
                }
                else {
                    // syncReadStatus is passed true only when the conversation has no messages,
                    // and true makes it always run its cache cleanup.
                    boolean shouldReadStatus = true;
                    if (this.messageBundle != null && messageBundle.getItems() != null && this.messageBundle.getItems().length != 0) {
                        shouldReadStatus = false;
                    }
                    syncReadStatus(shouldReadStatus);
                }
            }
            if (!isGroup) {
                final View adView = activity.findViewById(R.id.ads_chat);
                if (adView != null) {
                    final Ads ads = (Ads)adView;
                }
            }
            // When the response carried no translateDTO, the footer captured at bind time is put
            // back so the translate icon keeps its state.
            if (messageBundle != null && messageBundle.getFooter() == null && translateInfo != null) {
                messageBundle.setFooter(translateInfo);
            }
            footerView.updateTranslateIcon();
        }
        else if (cursor == 74) {
            if (response.isSuccess()) {
                if (messageBundle != null) {
                    // The translation settings are parsed from "data" and stored as the footer,
                    // but only when a conversation bundle exists.
                    final UserProfile user = app.security.AppUtils.parseTranslationSettings(response.getJson().getJSONObject("data"));
                    messageBundle.setFooter(user);
                    if (footerView != null) {
                        footerView.updateTranslateIcon();
                    }
                }
            }
        }
        else if (cursor == 29) {
            // After a removal the rows are rebuilt while keeping the first visible position. This
            // runs whether or not the response reports success.
            final int pos = messageGrid.getFirstVisiblePosition();
            refreshAdapter();
            messageGrid.setAdapter(null);
            messageGrid.setAdapter(adapter);
            messageGrid.setSelection(pos);
        }
    }

    @Override
    public String onPreExecute(MainActivity context, int cursor, Object... sArgs) {
        if (cursor == 74) {
            StringBuilder builder = new StringBuilder();
            androidx.datastore.preferences.protobuf.a_2.x(R.string.server_msg_loadtranslator, new Object[0], builder, "?profileId=");
            return builder.append(sArgs[0]).toString();
        }
        else if (cursor == 3) {
            ChatActivity chatActivity = this.activity;
            final ChatInputPanel chatController2 = chatActivity.chatController;
            final Container messageBundle2 = chatActivity.presenter.messageBundle;
            chatController2.getClass();
            ChatInputPanel.countOtherUserMessages(messageBundle2);
            ChatActivity chatActivity2 = this.activity;
            final ChatInputPanel chatController = chatActivity2.chatController;
            final Container messageBundle = chatActivity2.presenter.messageBundle;
            chatController.getClass();
            // rcnt carries the value ChatInputPanel.countOtherUserMessages returns for the bundle
            // held by the activity's presenter.
            String receivedCountParam = "&rcnt=" + ChatInputPanel.countOtherUserMessages(messageBundle);
            StringBuilder builder = new StringBuilder();
            androidx.datastore.preferences.protobuf.a_2.x(R.string.server_msg_loadhistory, new Object[0], builder, "?fromProfileId=");
            // translateInfoRequired is true when either the bundle or translateInfo is null. The
            // paging parameters from buildPageQuery come last.
            return builder.append(sArgs[0]).append("&toProfileId=").append(sArgs[1]).append(receivedCountParam).append("&groupMessage=").append(this.activity.getGroupRole()).append("&translateInfoRequired=").append(this.messageBundle == null || this.translateInfo == null).append("&").append(this.buildPageQuery()).toString();
        }
        else if (cursor == 29) {
            StringBuilder builder = new StringBuilder();
            androidx.datastore.preferences.protobuf.a_2.x(R.string.server_msg_removemessages, new Object[0], builder, "?messageIds=");
            // sArgs holds the message ids, then the sender profile id, then the receiver profile
            // id, in that order.
            return builder.append(sArgs[0]).append("&fromProfileId=").append(sArgs[1]).append("&toProfileId=").append(sArgs[2]).append("&groupMessage=").append(this.activity.getGroupRole()).append("&").append(this.buildPageQuery()).toString();
        }
        else if (cursor == 87) {
            StringBuilder builder = new StringBuilder();
            androidx.datastore.preferences.protobuf.a_2.x(R.string.server_msg_readallmessages, new Object[0], builder, "?profileId=");
            // sArgs[0] is the profile whose messages are all marked read, together with the group
            // role.
            return builder.append(sArgs[0]).append("&groupMessage=").append(this.activity.getGroupRole()).toString();
        }
        return null;
    }

    /**
     * Runs on each touch, before showPopupMenu can use the stored values. scrollLocked is
     * refreshed here so a popup is not shown while a selection exists.
     */
    public void recordTouch(MotionEvent event) {
        try {
            this.touchX = (int)event.getRawX();
            this.touchY = (int)event.getRawY();
            if (this.adapter != null) {
                BaseItemAdapter adapter = this.adapter;
                if (adapter.selectionManager != null) {
                    SelectionManager selectionManager = adapter.selectionManager;
                    scrollLocked = selectionManager.hasSelection();
                }
            }
        }
        catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    /**
     * Shows the reaction popup for the single selected row. It needs exactly one selected view
     * tagged with a ChatRecord and no lock. The width is 90% of the screen, centred on the touch
     * unless it would overflow to the right. Example on a 1080x2340 screen at density 3, touch
     * (900, 1500): width 972; 900+486 > 1080, so left = 1080-972-60 = 48; top = 1500-360 = 1140;
     * height = 2340-1140-48 = 1152, capped to 972.
     */
    public void showPopupMenu() {
        try {
            if (!this.scrollLocked) {
                LinkedHashMap selectedItems = this.adapter.selectionManager.selectedItems;

                final View focusedView = (selectedItems != null && selectedItems .size() == 1) ? (View)selectedItems .values().toArray()[0]:null;
                if (focusedView != null && focusedView.getTag(R.id.relation_grid_action_wrapper) != null && focusedView.getTag(R.id.relation_grid_action_wrapper) instanceof ChatRecord) {
                    final ChatRecord chatRecord = (ChatRecord)focusedView.getTag(R.id.relation_grid_action_wrapper);
                    int x = touchX;
                    int y = touchY;

                    // Compute the popup rect.
                    final Point screen = AppUtils.getScreenSize(this.activity);
                    int width = Math.round(screen.x * 0.9f);
                    int left = x + width / 2 > screen.x ? screen.x - width - AppUtils.dpToPx(this.activity, 20) : x - width / 2;
                    int top = y - AppUtils.dpToPx(this.activity, 120);
                    int height = screen.y - top - AppUtils.dpToPx(this.activity, 16);
                    if (height > width) {
                        height = width;
                    }

                    // Show the popup.
                    if (popupMenu == null) {
                        // The dialog is created once and reused for later popups.
                        popupMenu = new ReactionEmojiDialog(this.activity);
                    }

                    // The callback carries the selected record, so the chosen reaction is applied
                    // to that message.
                    popupMenu.show(left, top, height, 0, null, new ResultCallback(this, chatRecord, 1));
                }
            }
        }
        catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    /**
     * When the bound view belongs to the adapter's last record, matched by chat id, this scrolls
     * down by a large offset so the bottom is reached. pendingScroll makes it happen once until
     * something clears the flag.
     */
    public void scrollIfLastMessage(TextView view) {
        if (!pendingScroll && view.getTag() != null && view.getTag() instanceof ChatRecord && this.adapter.getCount() > 0) {
            ChatRecord tag = (ChatRecord) view.getTag();
            BaseItemAdapter adapter = this.adapter;
            ChatRecord lastItem = (ChatRecord) adapter.getItem(adapter.getCount() - 1);
            if (tag != null && lastItem != null && tag.getChatId() != null && tag.getChatId().equals(lastItem.getChatId())) {
                pendingScroll = true;
                messageGrid.smoothScrollByOffset(100000);
            }
        }
    }

    /**
     * Jumps to the position. The later centring step in onScrolled is armed only when memberCount
     * is positive.
     */
    public void scrollToPosition(int position) {
        if (memberCount > 0) {
            scrollState = 1;
        } else {
            scrollState = 0;
        }
        this.scrollTarget = position;
        messageGrid.setSelection(position);
    }

    /**
     * Adds a single live message to the adapter only; messageBundle and the cache are updated
     * through addMessage instead. It then jumps to the last row and hides the translator offer and
     * the empty-window layout. A failure here is reported with false as the second flag, unlike
     * the other handlers.
     */
    public void appendMessage(ChatRecord newItem) {
        try {
            ChatRecord[] arr = new ChatRecord[1];
            arr[0] = newItem;
            AppUtils.normalizeMessages(arr);
            this.adapter.appendItems(arr, true);
            refreshAdapter();
            this.pendingScroll = false;
            int pos = this.adapter.getCount() - 1;
            messageGrid.setSelection(pos);
            footerView.setChatLayoutVisibility(View.GONE);
            activity.findViewById(R.id.chat_empty_window_layout).setVisibility(View.GONE);
        }
        catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, false);
        }
    }

    public void refreshAdapter() {
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Records a message in the cached conversation, not in the adapter. The partner is the
     * receiver, or the sender when debug is true. containerChanged is passed in the same slot that
     * bindChat fills with isGroupChat. If no bundle exists even after reading the cache, nothing
     * is stored.
     */
    public void addMessage(ChatRecord record, boolean containerChanged, boolean debug) {
        if (record != null) {
            try {
                Long otherUserProfile = record.getReceiverId();
                if (debug) {
                    otherUserProfile = record.getSenderId();
                }
                if (this.messageBundle == null || this.messageBundle.getItems() == null || this.messageBundle.getItems().length == 0) {
                    this.messageBundle = DataCacheManager.getInstance().getChatData(otherUserProfile, containerChanged);
                }
                if (this.messageBundle != null && this.messageBundle.getItems() != null) {
                    final ChatRecord[] messages = this.messageBundle.getItems();
                    boolean bResult = true;
                    for (final ChatRecord chatRecord2 : messages) {
                        // A record whose extra id is already present only replaces that entry's
                        // content. Otherwise the array grows by one: 5 cached records become 6,
                        // with the new record last.
                        if (record.getExtraId() != null && record.getExtraId().equals(chatRecord2.getExtraId())) {
                            chatRecord2.setContent(record.getContent());
                            bResult = false;
                            break;
                        }
                    }
                    if (bResult) {
                        ChatRecord[] newbundle = new ChatRecord[(this.messageBundle.getItems()).length + 1];
                        for (int i = 0; i < (this.messageBundle.getItems()).length; i++) {
                            newbundle[i] = (this.messageBundle.getItems())[i];
                        }
                        newbundle[(this.messageBundle.getItems()).length] = record;
                        this.messageBundle.setItems(newbundle);
                    }
                    // The updated bundle is written back to the cache on every call, whether it
                    // was an update or an append.
                    DataCacheManager.getInstance().saveConversation(otherUserProfile, this.messageBundle, containerChanged, true);
                }
            }
            catch (Exception ex) {
                CrashReporter.instance.reportSafely(ex, true);
            }
        }
    }

    /**
     * Writes the current bundle to the cache under the partner id, with the group flag from the
     * activity.
     */
    public void persistMessages(boolean containerChanged) {
        DataCacheManager.getInstance().saveConversation(profileId, messageBundle, activity.isGroupChat(), containerChanged);
    }

    /**
     * Counts the messages of type "C" that were not sent by the signed-in account, and sends
     * nothing when there are none. Example: 10 messages with 4 of them from the partner and of
     * type "C" sends one socket message with code 31 and lowers the TYPE_MESSAGE counter by 4. The
     * status is "R" only when containerChanged is false. The profileId parameter hides the field
     * of the same name.
     */
    public void sendReadReceipt(ChatRecord[] messages, Long profileId, boolean containerChanged) {
        try {
            int newMessageCount = 0;
            if (messages.length > 0) {
                for (final ChatRecord chatRecord2 : messages) {
                    if (!SessionState.instance.account.getBookingId().equals(chatRecord2.getSenderId()) && "C".equals(chatRecord2.getType())) {
                        ++newMessageCount;
                    }
                }
            }
            if (newMessageCount > 0) {
                CallbackTask.getInstance().getClass();
                String groupTag = null;
                final String status = !containerChanged ? "R" : null;
                WebSocket socket = ((MainActivity) CallbackTask.getInstance().payload).getWebSocket();
                ChatActivity chatActivity = this.activity;
                if (chatActivity != null) {
                    groupTag = chatActivity.getGroupRole();
                    // A group role is sent as an "sb_gt" tag built by ChatInputPanel.appendTag.
                    if (groupTag != null) {
                        this.activity.chatController.getClass();
                        groupTag = ChatInputPanel.appendTag(null, "sb_gt", groupTag);
                    }
                }
                socket.buildAndSendChatMessage(profileId, status, null, groupTag, -1L, null, 31);
                NotificationCounter.decrementCount("TYPE_MESSAGE", (long) newMessageCount);
            }
        }
        catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    /**
     * Drops every adapter row whose chat id equals messageId, leaving messageBundle and the cache
     * unchanged. Example: 12 rows with 2 matches gives a 10-element array. Work is handed to the
     * UI thread only when something was removed.
     */
    public void removeMessages(Long messageId) {
        if (messageId != null) {
            try {
                if (this.adapter != null && this.adapter.getCount() > 0) {
                    ArrayList<Object> finalDataList = new ArrayList<>();
                    Object[] items = this.adapter.items;
                    for (Object item : items) {
                        if (!(item instanceof ChatRecord) || !messageId.equals(((ChatRecord)item).getChatId())) {
                            finalDataList.add(item);
                        }
                    }
                    if (finalDataList.size() < this.adapter.getCount()) {
                        int size = finalDataList.size();
                        Object[] finalDataArr = new Object[size];
                        if (size > 0) {
                            for (int i = 0; i < finalDataList.size(); i++) {
                                finalDataArr[i] = finalDataList.get(i);
                            }
                        }
                        activity.runOnUiThread(new BackgroundTask(this, finalDataArr, 8));
                    }
                }
            }
            catch (Exception ex) {
                CrashReporter.instance.reportSafely(ex, true);
            }
        }
    }

    @Override
    public void onScrollStateChanged(int scrollContentState) {
        if (scrollContentState == 0 && scrollState > 0) {
            final ImageView imageView = activity.findViewById(R.id.chat_bottom_scroll_icon);
            if (lastVisibleIndex >= adapter.getCount() - 1) {
                imageView.setVisibility(View.GONE);
            }
            else {
                imageView.setVisibility(View.VISIBLE);
            }
            scrollState = 0;
        }
    }

    @Override
    public void onScrolled(int firstVisibleItem, int visibleItemCount) {
        try {
            final TextView dateView = activity.findViewById(R.id.chat_top_date);
            final int lastVisibleItem = visibleItemCount - 1;
            if (firstVisibleItem == 0 || lastVisibleItem == adapter.getCount() - 1) {
                dateView.setVisibility(View.GONE);
            }
            else if (firstVisibleItem >= 0 && firstVisibleItem < adapter.getCount()) {
                final Object item = adapter.getItem(firstVisibleItem);
                if (item instanceof ChatRecord) {
                    final ChatRecord chatRecord = (ChatRecord)item;
                    if (chatRecord != null && chatRecord.getChatId() != null && chatRecord.getChatId() != -1L) {
                        dateView.setText(DateUtils.formatDateWithYear(chatRecord.getCreateTime()));
                        dateView.setVisibility(View.VISIBLE);
                    }
                }
            }
            final ImageView scrollBtn = activity.findViewById(R.id.chat_bottom_scroll_icon);
            // A growing value shows the scroll-to-bottom button. Its click listener is attached
            // only once, and the tag marks that it has been attached.
            if (lastVisibleItem > lastVisibleIndex) {
                scrollBtn.setVisibility(View.VISIBLE);
                if (scrollBtn.getTag() == null) {
                    scrollBtn.setTag("have-onclick");
                    scrollBtn.setOnClickListener(new NavigationClickListener(this, 0));
                }
            }
            // Phase 2 keeps the button visible. In any other phase it is hidden when the value
            // shrinks or reaches the last row.
            if (scrollState != 2 && (lastVisibleItem < lastVisibleIndex || lastVisibleItem >= adapter.getCount() - 1)) {
                scrollBtn.setVisibility(View.GONE);
            }
            // Once the target is the first visible row and its view is known, the grid scrolls up
            // by half the distance from that row to the container's bottom over 500 ms. Example:
            // container height 2000 and row y 400 gives (2000-400)/2 = 800, so the call is
            // smoothScrollBy(-800, 500).
            if (scrollState == 1 && scrollTarget == firstVisibleItem) {
                scrollState = 0;
                final Object selectedItem = adapter.getItem(scrollTarget);
                if (selectedItem != null) {
                    final View selectedView = (View)adapter.viewsByItem.get(selectedItem);
                    if (selectedView != null) {
                        scrollBtn.setVisibility(View.VISIBLE);
                        scrollState = 2;
                        final View container = activity.findViewById(R.id.chat_window_container);
                        int containerWidth = Math.round((float)Math.round(container.getMeasuredHeight())) - AppUtils.getLocationOnScreen(selectedView).y;
                        // containerWidth / 2 is integer division, so a 1601 distance already
                        // becomes 800 before Math.round.
                        containerWidth = Math.round(containerWidth / 2);
                        messageGrid.smoothScrollBy(-containerWidth, 500);
                    }
                }
            }
            lastVisibleIndex = lastVisibleItem;
        }
        catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    /**
     * In one-to-one chats, when the translator setting is on and the conversation is still empty,
     * this offers translation if the partner's language is set, differs from the account's
     * language, and is not yet enabled in the footer. In every case it then clears pendingScroll,
     * selects the last row and refreshes the adapter.
     */
    public void updateTranslatorBar() {
        if (!this.isGroup) {
            ChatTranslatorPanel panel = this.footerView;
            panel.getClass();
            SessionState session = SessionState.instance;
            if (session.settings.isTranslatorEnabled()) {
                ChatWindow chatWindow = panel.chatState;
                Container bundle = chatWindow.messageBundle;
                // Offer the translator only while the conversation is still empty.
                if (bundle == null || bundle.getItems() == null || chatWindow.messageBundle.getItems().length == 0) {
                    Container headerBundle = chatWindow.messageBundle;
                    String language;
                    if (headerBundle != null && headerBundle.getHeader() != null) {
                        language = chatWindow.messageBundle.getHeader().getLanguage();
                    } else {
                        language = null;
                    }
                    if (!AppUtils.isBlank(language) && session.account.getLanguage() != null && !language.equals(session.account.getLanguage())) {
                        Container footerBundle = chatWindow.messageBundle;
                        if (footerBundle == null || footerBundle.getFooter() == null || !chatWindow.messageBundle.getFooter().isTranslationEnabled()) {
                            TextView languageView = chatWindow.activity.findViewById(R.id.chat_enable_translator_lang);
                            AppUtils.setLanguageFlag((ImageView) chatWindow.activity.findViewById(R.id.chat_enable_translator_flag), language, true);
                            String displayLanguage = "";
                            // The display name comes from the first installed locale whose
                            // language code matches. If none matches, the label is left empty.
                            for (Locale locale : Locale.getAvailableLocales()) {
                                if (locale.getLanguage().equals(language)) {
                                    displayLanguage = locale.getDisplayLanguage();
                                    break;
                                }
                            }
                            languageView.setText(displayLanguage);
                            ((Button) chatWindow.activity.findViewById(R.id.chat_enable_translator_button))
                                    .setOnClickListener(new FilterDialogClickListener(panel, 0));
                            panel.setChatLayoutVisibility(View.VISIBLE);
                        }
                    }
                }
                panel.updateTranslateIcon();
            }
            activity.refreshProfileUi(false);
        }
        this.pendingScroll = false;
        final int pos = adapter.getCount() - 1;
        messageGrid.setSelection(pos);
        refreshAdapter();
    }

    /**
     * A non-empty selection swaps the message bar for the reply/forward bar at the same measured
     * height, and the reply button is hidden when more than one item is selected. An empty or null
     * selection restores the message bar.
     */
    public void updateReplyBar (final Set<Long> selectedItems) {
        View  barReplyForward = null;
        View  messageBar = null;
        try {
            barReplyForward = activity.findViewById(R.id.chat_bottom_replyforward_layout);
            messageBar = activity.findViewById(R.id.chat_bottom_frame);
            final View replyLabel = activity.findViewById(R.id.chat_bottom_reply_msg_layout);
            final View replyButton = activity.findViewById(R.id.chat_bottom_reply_icon_layout);
            final View forwardButton = activity.findViewById(R.id.chat_bottom_forward_icon_layout);
            if (selectedItems != null && selectedItems.size() > 0) {
                barReplyForward.getLayoutParams().height = messageBar.getMeasuredHeight();
                barReplyForward.setLayoutParams(barReplyForward.getLayoutParams());
                barReplyForward.setVisibility(View.VISIBLE);
                if (selectedItems .size() > 1) {
                    replyButton.setVisibility(View.GONE);
                } else {
                    replyButton.setVisibility(View.VISIBLE);
                }
                messageBar.setVisibility(View.GONE);
                // Listeners are attached only while the bar has no tag. The reply and forward
                // listeners keep the set that was passed at the moment they were attached.
                if (barReplyForward.getTag() != null) {
                    return;
                }
                final EditText messageText = activity.findViewById(R.id.message_text);

                activity.findViewById(R.id.chat_bottom_reply_msg_layout_close).setOnClickListener(new DismissClickListener(replyLabel, 0));
                replyButton.setOnClickListener(new FormClickListener(this, selectedItems , replyLabel, barReplyForward, messageBar, messageText, 1));
                forwardButton.setOnClickListener(new ClickDispatcher(this, selectedItems , 5));
            }
            else {
                barReplyForward.setVisibility(View.GONE);
                messageBar.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    /**
     * Builds the reply preview for a record. The sender name comes from its status, and its extra
     * URL picks the preview kind: contact, mic and camera icons, a GIF, a sticker-style image,
     * photos or plain text. On any failure the partly filled view is still returned.
     */
    public View createReplyView(ChatRecord chatRecord, int x) {
        final View root = activity.getLayoutInflater().inflate(R.layout.chat_reply_layout, null);
        try {
            final ImageView imageView = root.findViewById(R.id.chat_reply_image);
            final TextView nameView = root.findViewById(R.id.chat_reply_name);
            final TextView msgView = root.findViewById(R.id.chat_reply_msg);
            nameView.setText(chatRecord.getStatus().getName());
            if ("N".equals(chatRecord.getExtraUrl())) {
                msgView.setText(AppUtils.getMessageText(chatRecord));
                imageView.setImageDrawable(this.activity.getDrawable(R.drawable.icon_contact2));
                imageView.setVisibility(View.VISIBLE);
            }
            else if ("A".equals(chatRecord.getExtraUrl())) {
                msgView.setText(AppUtils.getMessageText(chatRecord));
                imageView.setImageDrawable(this.activity.getDrawable(R.drawable.icon_record_mic));
                imageView.setVisibility(View.VISIBLE);
            }
            else if ("V".equals(chatRecord.getExtraUrl())) {
                msgView.setText(AppUtils.getMessageText(chatRecord));
                imageView.setImageDrawable(this.activity.getDrawable(R.drawable.icon_record_camera));
                imageView.setVisibility(View.VISIBLE);
            }
            else if ("E".equals(chatRecord.getExtraUrl())) {
                msgView.setText(AppUtils.getMessageText(chatRecord));
                // The GIF is decoded into a view that is never shown; DrawableImageTarget then
                // puts the result on the preview image.
                final GifImageView gifView = new GifImageView(this.activity);
                ((MainActivity) CallbackTask.getInstance().payload).getClass();
                ((ImageLoader) MainActivity.appState.imageLoader).loadGif(AppUtils.getJsonField(chatRecord.getContent(), "src"), gifView, new DrawableImageTarget(imageView, 0), "loadAsBitmap");
            }
            else if ("G".equals(chatRecord.getExtraUrl())) {
                msgView.setText(AppUtils.getMessageText(chatRecord));
                final String gifUrl = AppUtils.getJsonField(chatRecord.getContent(), "src");
                if (gifUrl != null) {
                    // A ".gif" source uses the GIF loader and an animation URL uses
                    // AnimationLoader; any other source loads as a plain image.
                    if (gifUrl.contains(".gif")) {
                        final GifImageView gifView2 = new GifImageView(this.activity);
                        ((MainActivity) CallbackTask.getInstance().payload).getClass();
                        ((ImageLoader) MainActivity.appState.imageLoader).loadGif(gifUrl, gifView2, new DrawableImageTarget(imageView, 1), "loadAsBitmap");
                    }
                    else if (AppUtils.isAnimationUrl(gifUrl)) {
                        AnimationLoader.INSTANCE.loadImage(this.activity, gifUrl, new ImageViewCallback(imageView, 0));
                    }
                    else {
                        imageView.setVisibility(View.VISIBLE);
                        ((MainActivity) CallbackTask.getInstance().payload).getClass();
                        ((ImageLoader) MainActivity.appState.imageLoader).loadImage(gifUrl, imageView, "loadAsBitmap");
                    }
                }
            }
            else if ("P".equals(chatRecord.getExtraUrl())) {
                // The first "src" image is shown only when the content holds at least one image.
                final int imgCount = AppUtils.countImages(chatRecord.getContent());
                if (imgCount > 0) {
                    final String jsonField = AppUtils.getJsonField(chatRecord.getContent(), "src");
                    ((MainActivity) CallbackTask.getInstance().payload).getClass();
                    ((ImageLoader) MainActivity.appState.imageLoader).loadImage(jsonField, imageView, "loadAsBitmap");
                    imageView.setVisibility(View.VISIBLE);
                    msgView.setText(AppUtils.getMessageText(chatRecord));
                }
            }
            else {
                // Plain text goes through the formatter with a limit of 20.
                AppUtils.setFormattedText(msgView, chatRecord.getContent(), true, 20);
            }
            root.setOnClickListener(new ClickActionHandler(this, chatRecord, x));
        }
        catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
        return root;
    }

    /**
     * Rebuilds the group avatar strip on a row that is created once and reused. The loop adds a
     * member and then breaks when rowLimit has reached 3, so at most 4 avatars appear. With more
     * than 4 members a "+N" label and a more icon follow. Example: 7 members gives 4 avatars and
     * "+3".
     */
    public void updateAvatarRow() {
        try {
            if (this.avatarRow == null) {
                this.avatarRow = new LinearLayout(this.activity);
                ViewGroup.LayoutParams vlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                avatarRow.setLayoutParams(vlp);
                avatarRow.setOrientation(LinearLayout.HORIZONTAL);
            }
            avatarRow.removeAllViews();
            if (!(CollectionUtils.isEmpty(groupMembers))) {
                int rowLimit = 0;
                for (final Object member : groupMembers) {
                    avatarRow.addView(createAvatarView((ChatMessage2) member));
                    if (rowLimit >= 3) {
                        break;
                    }
                    ++rowLimit;
                }
                if (groupMembers.size() > 4) {
                    final TextView more = new TextView(this.activity);
                    more.setText("+" + (groupMembers.size() - 4));
                    more.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
                    final int mp35 = AppUtils.dpToPx(this.activity, 35);
                    final int mp36 = AppUtils.dpToPx(this.activity, 6);
                    final LinearLayout.LayoutParams vlp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    vlp2.setMargins(mp36, 0, 0, 0);
                    vlp2.gravity = Gravity.CENTER_VERTICAL;
                    more.setLayoutParams(vlp2);
                    final ImageView moreview = new ImageView(this.activity);
                    final LinearLayout.LayoutParams vlp3 = new LinearLayout.LayoutParams(mp35, mp35);
                    vlp3.setMargins(mp36 / 2, 0, 0, 0);
                    vlp3.gravity = Gravity.CENTER_VERTICAL;
                    moreview.setLayoutParams(vlp3);
                    moreview.setImageResource(R.drawable.icon_view_more);
                    avatarRow.addView(more);
                    avatarRow.addView(moreview);
                    moreview.setOnClickListener(new NavigationClickListener(this, 1));
                }
            }
        }
        catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    /**
     * Builds a 35dp avatar with a 6dp left margin. The URL is made from the stored base URL and
     * the member's file, avatar, person and sex values, and the image is loaded with the "circle"
     * option. A tap goes to ClickDispatcher with code 6.
     */
    public ImageView createAvatarView(final ChatMessage2 chatMessage) {
        final ImageView imageView = new ImageView(this.activity);
        final int mp35 = AppUtils.dpToPx(this.activity, 35);
        final ViewGroup.MarginLayoutParams vlp2 = new LinearLayout.LayoutParams(mp35, mp35);
        vlp2.setMargins(AppUtils.dpToPx(this.activity, 6), 0, 0, 0);
        imageView.setLayoutParams(vlp2);
        final String imageUrl = AppHelper.getStoredBaseUrl() + "/image?fileId=" + chatMessage.getFileId() + "&avatarId=" + chatMessage.getAvatarId() + "&personId=" + chatMessage.getPersonId() + "&sex=" + chatMessage.getSex() + "&smallImage=true&circle=true";
        ((MainActivity) CallbackTask.getInstance().payload).getClass();
        ((ImageLoader) MainActivity.appState.imageLoader).loadImage(imageUrl, imageView, "circle");
        imageView.setOnClickListener(new ClickDispatcher(this, chatMessage, 6));
        return imageView;
    }

    /**
     * Group chats are skipped. When haintMessages is false, the cleanup runs only if the profile
     * exists and is refunded. The cleanup removes the match from DataCacheManager, passing whether
     * the profile is among the contacts.
     */
    public void syncReadStatus(boolean haintMessages) {
        try {
            if (!this.activity.isGroupChat()) {
                if (!haintMessages && (this.activity.profile == null || !this.activity.profile.isRefunded())) {
                    return;
                }
                boolean isPlaying = ((MainActivity) CallbackTask.getInstance().payload).isInContacts(this.activity.profile.getBookingId());
                DataCacheManager.getInstance().removeMatch(this.activity.profile.getBookingId(), isPlaying, null);
            }
        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    /**
     * Overwrites the header of a group container with the group's identity: its id, its name (or
     * display name when the name is blank), and its parent id (or owner id when there is no
     * parent). A null container or header is left untouched.
     */
    public void applyProfileNames(Container container) {
        if (container == null || container.getHeader() == null) {
            return;
        }

        container.getHeader().setBookingId( activity.group.getId());

        if (!AppUtils.isBlank( activity.group.getName())) {
            container.getHeader().setName( activity.group.getName());
        }
        else {
            container.getHeader().setName( activity.group.getDisplayName());
        }

        if ( activity.group.getParentId() != null) {
            container.getHeader().setParentId( activity.group.getParentId());
        }
        else {
            container.getHeader().setParentId( activity.group.getOwnerId());
        }
    }
}
