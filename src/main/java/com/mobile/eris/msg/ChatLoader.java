/*
 * Drives a single chat screen: it loads a conversation's messages into a grid, keeps them in sync
 * with the server, and reacts to deletes, read receipts and group-chat readers. loadChats binds
 * the activity and grid, and first tries the cached chat. It asks the server for history only when
 * the cached last message does not match the one it was given. Remote calls go through the main
 * activity's client with this object as the executor: onPreExecute builds the request URL for each
 * action type, and onPostExecute applies the result to the adapter, the scroll position and the
 * cache. The websocket is used for per-message delete notices and, when connected, for read
 * receipts.
 */
package com.mobile.eris.msg;

import app.storage.ImageLoader;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.util.CollectionUtils;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.alert.CounterManager;
import com.mobile.eris.broadcast.BroadcastViewersLoader;
import com.mobile.eris.common.BaseLoader;
import com.mobile.eris.common.JSONToModel;
import com.mobile.eris.common.ListAdapter;
import com.mobile.eris.common.UserData;
import com.mobile.eris.cons.GlobalParams;
import com.mobile.eris.cons.RemoteActionTypes;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.Cache;
import com.mobile.eris.misc.CommonUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.ScreenUtil;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.BroadcastChat;
import com.mobile.eris.model.Chat;
import com.mobile.eris.model.Msg;
import com.mobile.eris.model.RemoteResult;
import com.mobile.eris.remote.IRemoteExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts both as the paging list loader for the chat grid and as the callback target for its own
 * remote actions, so currentPage and listAdapter from the base class are shared by both roles.
 */
public class ChatLoader extends BaseLoader implements IRemoteExecutor {

	/* singleton model */
	static ChatLoader instance;

	Long profileId = null;

	GridView chatGridView = null;

	ChatActivity chatActivity = null;

	/**
	 * Last chat model applied to the grid, either from cache or from the server; it is compared
	 * against new server results and written back to the cache.
	 */
	Chat chat = null;
	/**
	 * True when the grid was filled from cache in the current load; it turns off the progress flag
	 * on the history call and is required before chatsEqual can skip re-rendering.
	 */
	boolean loadedFromCache = false;

	Translator translator = null;

	/**
	 * Cleared whenever a different server chat replaces the current one.
	 */
	List<View> updatedImageViews = new ArrayList<View>();

	/**
	 * One-shot guard so scrollImageLoad jumps to the end only once; loadChats and scrollToBottom
	 * clear it.
	 */
	boolean imageLoadScrolled = false;

	/* relates with group chat readers operations */
	LinearLayout chatReaderLayout = null;
	/**
	 * Readers of the selected group message; null or empty means no reader strip is shown.
	 */
	List<BroadcastChat> readerPeopleList = null;

	/* singleton model */
	public static ChatLoader getInstance() {

		// Creation is not synchronized, so the first call is expected on a single thread.
		if (instance == null) {
			instance = new ChatLoader();
		}
		return instance;
	}

	public ChatActivity getChatActivity() {
		return chatActivity;
	}

	public Chat getChat() {
		return chat;
	}

	public Translator getTranslator() {
		return translator;
	}

	public void loadChats(ChatActivity chatActivity, Long profileId,
			Long lastMsgId, Integer msgType) throws Exception {
		this.profileId = profileId;
		this.chatActivity = chatActivity;
		// A new Translator is bound to this loader for every chat opened.
		this.translator = new Translator(this);

		// The grid and a fresh adapter must exist before checkIfOnCache stores cached messages
		// into listAdapter.
		initGrid(ActivityUtil.getInstance().getMainActivity());

		imageLoadScrolled = false;

		boolean loadHistoryFromServer = checkIfOnCache(lastMsgId, msgType);

		// History is fetched from page 0 unless the cache already ends with the expected message;
		// otherwise the image loader is run for this profile instead.
		if (loadHistoryFromServer) {
			loadData(0);
		} else {
			ImageLoader.getInstance().execute(chatActivity, 59, false, String.valueOf(profileId));
		}
	}

	/**
	 * Returns true (fetch from server) by default, including when any step throws. Cached messages
	 * are shown right away whenever they exist. The fetch is skipped only for msgType 0 or 1 when
	 * lastMsgId equals the last cached id, or for msgType 2 when that last message also isMe.
	 * Example: cache ends with id 42, lastMsgId 42, msgType 1 gives false.
	 */
	private boolean checkIfOnCache(Long lastMsgId, Integer msgType) {
		boolean loadHistoryFromServer = true;
		loadedFromCache = false;
		try {

			// Cache content always counts as the first page.
			currentPage = 0;
			Chat cachedChat = Cache.getInstance()
					.getChatFromCache(profileId, chatActivity.isGroupChat());

			if (cachedChat != null && cachedChat.getMessages() != null
					&& cachedChat.getMessages().length > 0) {
				loadedFromCache = true;
				chat = cachedChat;
				listAdapter.storeData(chat.getMessages(), false, false);
				doOnSinglePageChatLoaded(
						ActivityUtil.getInstance().getMainActivity(), true);

				Msg lastMsgFromServer = null;

				if (lastMsgId != null && lastMsgId > 0 && msgType != null) {
					if (msgType.intValue() == 0
							|| msgType.intValue() == 1) {
						if (lastMsgId != null
								&& lastMsgId.equals(chat.getMessages()[chat
										.getMessages().length - 1].getId())) {
							loadHistoryFromServer = false;
						}
					} else if (msgType.intValue() == 2) {
						lastMsgFromServer = chat.getMessages()[chat
								.getMessages().length - 1];
						if (lastMsgFromServer.isMe()
								&& lastMsgId.equals(lastMsgFromServer.getId())) {
							loadHistoryFromServer = false;
						}
					}
				}
			}
		} catch (Exception e) {
			ExceptionHandler.getInstance().handle(e);
		}
		return loadHistoryFromServer;
	}

	/**
	 * Only runs when a user is signed in; passes the signed-in user id and the chat partner id,
	 * which onPreExecute reads as params[0] and params[1].
	 */
	@Override
	public void loadData(int page) throws Exception {
		try {
			if (UserData.getInstance().getUser() != null) {
				this.currentPage = page;
				ActivityUtil
						.getInstance()
						.getMainActivity()
						.getDelegator()
						.getClient()
						.startAsyncRemoteCallWithProgress(
								this,
								RemoteActionTypes.LOAD_CHAT_HISTORY,
								!loadedFromCache,
								String.valueOf(UserData.getInstance().getUser()
										.getId()),
								String.valueOf(this.profileId));
			}
		} catch (Exception e) {
			ExceptionHandler.getInstance().handle(e);
		}
	}

	/**
	 * Called for a bound message text view. When its tag is the same message as the adapter's last
	 * item, matched by id, it scrolls far past the end once, so content that grew the last row
	 * stays in view.
	 */
	public void scrollImageLoad(TextView msgTxt) {
		if (!imageLoadScrolled && msgTxt.getTag() != null
				&& msgTxt.getTag() instanceof Msg && listAdapter.getCount() > 0) {
			Msg nemsg = (Msg) msgTxt.getTag();
			Msg oldmsg = (Msg) listAdapter.getItem(listAdapter.getCount() - 1);
			if (nemsg != null && oldmsg != null && nemsg.getId() != null
					&& nemsg.getId().equals(oldmsg.getId())) {
				imageLoadScrolled = true;
				chatGridView.smoothScrollByOffset(100000);
			}
		}
	}

	private ImageView getReaderImage(final BroadcastChat broadcastChat)
			throws Exception {

		// Builds a 35dp circular thumbnail with a 6dp left margin; tapping it opens that reader's
		// profile.
		ImageView rImg = new ImageView(chatActivity);
		int size = ScreenUtil.getPixel(chatActivity, 35);
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
				size, size);
		imageParams.setMargins(ScreenUtil.getPixel(chatActivity, 6), 0, 0, 0);
		rImg.setLayoutParams(imageParams);

		String imageUrl = CommonUtil.getBaseUrl() + "/image?fileId="
				+ broadcastChat.getProfilePhotoId() + "&personId="
				+ broadcastChat.getProfileId() + "&sex="
				+ broadcastChat.getGender() + "&smallImage=true&circle=true";
				ActivityUtil.getInstance().getMainActivity().getDelegator()
						.getClient().downloadImage(imageUrl, rImg, "circle");

		rImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(chatActivity.getApplicationContext(),
						ProfileActivity.class);
				i.putExtra(GlobalParams.PROFILE_ID, broadcastChat.getProfileId());
				chatActivity.startActivity(i);
			}
		});
		return rImg;
	}

	/**
	 * The reader list is fetched on the calling thread, while the layout rebuild, the adapter flag
	 * and the refresh are posted to the UI thread because they touch views.
	 */
	public void updateGroupChatReaders(String msgId) {
		try {
			readerPeopleList = BroadcastViewersLoader.getInstance()
					.getPeopleList(msgId);

			chatActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ChatLoader.this.updateChatReaderLayout();
					((ChatListAdapter) ChatLoader.this
							.getListAdapter()).setChatReadersExist(ChatLoader
							.this.isReaderListActive());
					listAdapter.notifyDataSetChanged();
				}
			});

		} catch (Exception e) {
			ExceptionHandler.getInstance().handle(e);
		}
	}

	public boolean isReaderListActive() {
		return !CollectionUtils.isEmpty(readerPeopleList);
	}

	/**
	 * The container is created once and reused. Each call clears it and shows at most four reader
	 * images, then a "+N" count and a more icon when there are over four. Example: 7 readers give
	 * 4 images plus "+3". Tapping the icon passes the full list to GroupChatReadersLoader.
	 */
	public void updateChatReaderLayout() {
		try {
			if (this.chatReaderLayout == null) {
				LinearLayout menuBackLayout = new LinearLayout(chatActivity);
				LinearLayout.LayoutParams menuParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				menuBackLayout.setLayoutParams(menuParams);
				menuBackLayout.setOrientation(LinearLayout.HORIZONTAL);
				this.chatReaderLayout = menuBackLayout;
			}

			chatReaderLayout.removeAllViews();

			if (!CollectionUtils.isEmpty(readerPeopleList)) {
				int counter = 0;
				for (final BroadcastChat broadcastChat : readerPeopleList) {
					chatReaderLayout.addView(getReaderImage(broadcastChat));
					// The check runs after adding, so counter values 0 through 3 add four images
					// before the break.
					if (counter >= 3) {
						break;
					}
					counter++;
				}

				if (readerPeopleList.size() > 4) {
					TextView moreCount = new TextView(chatActivity);
					moreCount
							.setText("+" + (readerPeopleList.size() - 4));
					moreCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

					int iconSize = ScreenUtil.getPixel(chatActivity, 35);
					int leftMargin = ScreenUtil.getPixel(chatActivity, 6);
					LinearLayout.LayoutParams moreTxtParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					moreTxtParams.setMargins(leftMargin, 0, 0, 0);
					moreTxtParams.gravity = Gravity.CENTER_VERTICAL;
					moreCount.setLayoutParams(moreTxtParams);

					ImageView moreIcon = new ImageView(chatActivity);
					LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
							iconSize, iconSize);
					imageParams.setMargins(leftMargin / 2, 0, 0, 0);
					imageParams.gravity = Gravity.CENTER_VERTICAL;
					moreIcon.setLayoutParams(imageParams);
					moreIcon.setImageResource(R.drawable.icon_view_more);

					chatReaderLayout.addView(moreCount);
					chatReaderLayout.addView(moreIcon);

					moreIcon.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							GroupChatReadersLoader.getInstance().loadChatReaders(
									chatActivity, readerPeopleList);
						}
					});
				}
			}
		} catch (Exception e) {
			ExceptionHandler.getInstance().handle(e);
		}
	}

	public LinearLayout getChatReaderLayout() {
		return chatReaderLayout;
	}

	/**
	 * Replaces the adapter on every chat open, so rows from the previous chat are not carried
	 * over.
	 */
	private void initGrid(MainActivity parentActivity) {
		chatGridView = (GridView) chatActivity.findViewById(R.id.chat_content);
		listAdapter = new ChatListAdapter(parentActivity, null, this);
		initLoader(chatGridView);
	}

	/**
	 * Appends a single live message after running it through the same content update as history,
	 * then scrolls to the end and hides the translator prompt and the empty-chat placeholder.
	 */
	public void displayMessage(Msg m) {

		if (m != null) {

			Msg[] arr = new Msg[1];
			arr[0] = m;
			StringUtil.updateMsgContent(arr, false);
			listAdapter.storeData(arr, true);
			listAdapter.notifyDataSetChanged();

			scrollToBottom(false);

			translator.setEnableTranslatorVisibility(View.GONE);
			chatActivity.findViewById(R.id.chat_empty_window_layout)
					.setVisibility(View.GONE);
		}
	}

	/**
	 * The position is an index among the grid's current child views; when no child exists there, a
	 * fixed large height is returned.
	 */
	public int getGridLastItemHeight(int lastPosition) {
		View childAt = chatGridView.getChildAt(lastPosition);
		if (childAt != null) {
			return childAt.getMeasuredHeight();
		} else {
			return 20000;
		}
	}

	public void scroll(int position, boolean isSmooth) {
		if (!isSmooth) {
			chatGridView.setSelection(position);
		} else {
			chatGridView.smoothScrollToPosition(position);
		}
	}

	public boolean isLoadedFromCache() {
		return loadedFromCache;
	}

	public void setLoadedFromCache(boolean loadedFromCache) {
		this.loadedFromCache = loadedFromCache;
	}

	/**
	 * isSmooth is not used; the grid always jumps straight to the last item.
	 */
	public void scrollToBottom(boolean isSmooth) {
		imageLoadScrolled = false;
		scroll(listAdapter.getCount() - 1, false);
	}

	public GridView getChatGridView() {
		return chatGridView;
	}

	/**
	 * In a group chat, a member who is not the owner can delete only their own messages; others
	 * are skipped and trigger an error toast afterwards. Each kept message is marked "D" locally
	 * and announced over the websocket. The ids are then sent in one comma-separated request, e.g.
	 * "5,9,", and the chat is re-cached.
	 */
	public void removeMessages(List<Object> removeItems) throws Exception {
		if (removeItems != null && removeItems.size() > 0) {
			StringBuilder msgIds = new StringBuilder();
			boolean allDeleted = true;
			for (Msg msg2 : (List<Msg>) (List<?>) removeItems) {
				if (chatActivity.isGroupChat()
						&& !chatActivity.isGroupOwner() && !msg2.isMe()) {
					allDeleted = false;
					continue;
				}
				msg2.setStatus("D");
				msgIds.append(msg2.getMsgId() + ",");
				ActivityUtil
						.getInstance()
						.getMainActivity()
						.getWebSocket()
						.buildAndSendChatMessage(
								profileId,
								String.valueOf(msg2.getMsgId()),
								null,
								null,
								msg2.getMsgId(), null,
								Integer.valueOf(32));
			}

			ActivityUtil
					.getInstance()
					.getMainActivity()
					.getDelegator()
					.getClient()
					.startAsyncRemoteCall(
							this,
							RemoteActionTypes.REMOVE_MESSAGES,
							msgIds.toString(),
							String.valueOf(UserData.getInstance().getUser()
									.getId()),
							String.valueOf(this.profileId));

			/*
			 * update also in cache
			 */
			Cache.getInstance().putChatToCache(profileId, chat,
					chatActivity.isGroupChat());

			if (!allDeleted) {
				chatActivity.showToast(StringUtil
						.getString(R.string.chat_delete_msg_error));
			}
		}
	}

	/**
	 * Runs on the UI thread and stops at the first message whose msgId string matches; the list is
	 * refreshed only when a match is found.
	 */
	public void markMessageAsDeleted(final String msgId) throws Exception {
		chatActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (listAdapter.getObjects() != null) {
					Object[] objects = listAdapter.getObjects();
					for (Object object : objects) {
						Msg msg = (Msg) object;
						if (msg.getMsgId() != null
								&& msg.getMsgId().toString().equals(msgId)) {
							msg.setStatus("D");
							listAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}
		});
	}

	/**
	 * mark message as read
	 * 
	 * @throws Exception
	 */
	public void markMessageAsRead() throws Exception {
		// Marks every loaded message "R", including the user's own, then refreshes once.
		chatActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (listAdapter.getObjects() != null) {
					Object[] objects = listAdapter.getObjects();
					for (Object object : objects) {
						Msg msg = (Msg) object;
						msg.setStatus("R");
					}
					listAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * True as soon as any loaded message comes from someone other than the current user; on no
	 * messages, no user id or an exception, it is false.
	 */
	public boolean hasConversation() {
		try {
			if (listAdapter.getObjects() != null) {

				Long myId = UserData.getInstance().getUser().getId();
				if (myId != null) {
					Object[] objects = listAdapter.getObjects();
					for (Object object : objects) {
						Msg msg = (Msg) object;
						if (!myId.equals(msg.getFromProfileId())) {
							return true;
						}
					}
				}

			}
		} catch (Exception e) {
			ExceptionHandler.getInstance().handle(e);
		}
		return false;
	}

	/**
	 * load translator information
	 * 
	 * @throws Exception
	 */
	public void loadTranslatorInfo() throws Exception {
		ActivityUtil
				.getInstance()
				.getMainActivity()
				.getDelegator()
				.getClient()
				.startAsyncRemoteCall(this,
						RemoteActionTypes.LOAD_TRANSLATOR_INFO,
						String.valueOf(profileId));
	}

	public ListAdapter getListAdapter() {
		return listAdapter;
	}

	/**
	 * Counts messages in status "C" sent by others; the count drives both whether markAsRead sends
	 * anything and how far the message counter is lowered.
	 */
	private static int getUnreadMsgCount(Msg[] messages) {

		int unreadCount = 0;

		if (messages != null && messages.length > 0) {
			for (Msg message : messages) {
				if (!UserData.getInstance().getUser().getId()
						.equals(message.getFromProfileId())) {

					if ("C".equals(message.getStatus())) {
						++unreadCount;
					}
				}
			}
		}

		return unreadCount;
	}

	/**
	 * Empties the grid and drops the cached copy, so the next open fetches from the server.
	 */
	public void clearChat() {
		listAdapter.reload(null);
		Cache.getInstance().deleteChatFromCache(profileId,
				chatActivity.isGroupChat());
	}

	/**
	 * Shared by the cache path and server page 0: refresh the grid, update the translator and
	 * profile UI, then jump to the newest message.
	 */
	private void doOnSinglePageChatLoaded(MainActivity mainActivity,
			boolean isTop) throws Exception {
		listAdapter.notifyDataSetChanged();
		translator.checkToEnableTranslator(mainActivity);
		chatActivity.refreshProfileUi(false);
		if (isTop) {
			scrollToBottom(false);
		}
	}

	/**
	 * Equal only when both chats have messages, the lengths match, and each position has the same
	 * id. A status differing from a non-null old status also counts as a change. Example: ids
	 * [1,2] with statuses C,C versus [1,2] with C,R are not equal, so the grid is re-rendered.
	 */
	private boolean chatsEqual(Chat oldOne, Chat newOne) {

		if (oldOne != null && oldOne.getMessages() != null && newOne != null
				&& newOne.getMessages() != null
				&& oldOne.getMessages().length == newOne.getMessages().length) {
			for (int i = 0; i < oldOne.getMessages().length; i++) {
				if (!oldOne.getMessages()[i].getId().equals(
						newOne.getMessages()[i].getId())
						|| (oldOne.getMessages()[i].getStatus() != null && !oldOne
								.getMessages()[i].getStatus().equals(
										newOne.getMessages()[i].getStatus()))) {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}

	public String getGroupSubjectInfo() {
		if (chatActivity != null) {
			return chatActivity.getGroupRole();
		} else {
			return null;
		}
	}

	/**
	 * Does nothing when no incoming message is unread. A long press sends a null type instead of
	 * "R". The websocket is preferred when connected, and the REST call is the fallback.
	 * Afterwards the message counter drops by the unread count.
	 */
	public void markAsRead(Msg[] msgs, Long profileId, final boolean isFromLongPress) {
		try {

			int unreadMsg = getUnreadMsgCount(msgs);

			if (unreadMsg > 0) {
				MainActivity mainActivity = ActivityUtil.getInstance()
						.getMainActivity();

				String messageType = "R";
				if (isFromLongPress) {
					messageType = null;
				}

				if (ActivityUtil.getInstance().getMainActivity().getWebSocket()
						.isConnected()) {
					ActivityUtil
							.getInstance()
							.getMainActivity()
							.getWebSocket()
							.buildAndSendChatMessage(profileId, messageType, null, getGroupSubjectInfo(),
									Long.valueOf(-1L), null,
									Integer.valueOf(31));
				} else {
					try {
						mainActivity
								.getDelegator()
								.getClient()
								.startAsyncRemoteCall(
										this,
										RemoteActionTypes.READ_ALL_MESSAGES,
										String.valueOf(profileId));
					} catch (Throwable e) {
						ExceptionHandler.getInstance().handle(e);
					}
				}

				// update counter
				CounterManager.getInstance().updateCountersAfterSelection(
						GlobalParams.TYPE_MESSAGE, (long) unreadMsg);
			}

		} catch (Exception e) {
			ExceptionHandler.getInstance().handle(e);
		}
	}

	/**
	 * Detaching and reattaching the adapter makes the grid rebuild its rows before setSelection
	 * moves to the new position.
	 */
	private void scrollToLastPosition(int newPosition, boolean isUpper) {
		if (isUpper) {
			listAdapter.notifyDataSetChanged();
		}
		chatGridView.setAdapter(null);
		chatGridView.setAdapter(listAdapter);
		scroll(newPosition, false);
	}

	/**
	 * Replaces the person on a group chat with values from the activity's group; the name falls
	 * back to the group location when empty.
	 */
	private void setGroupData(Chat chat) {
		if (chat != null && chat.getPerson() != null) {
			chat.getPerson().setId(chatActivity.group.getUserId());
			if (!StringUtil.isEmpty(chatActivity.group.getName())) {
				chat.getPerson().setName(chatActivity.group.getName());
			} else {
				chat.getPerson().setName(
						chatActivity.group.getLocation());
			}

			if (chatActivity.group.getLastActiveTime() != null) {
				chat.getPerson().setProfilePhotoId(
						chatActivity.group.getLastActiveTime());
			} else {
				chat.getPerson()
						.setProfilePhotoId(
								chatActivity.group.getGroupId());
			}
		}
	}

	@Override
	public void scrolledToItem(int position) {

	}

	/**
	 * Returns the request URL for each remote action, taking params in the order the caller passed
	 * them; null for unknown types. The history and remove URLs also carry the group role and the
	 * base class pagination query.
	 */
	@Override
	public String onPreExecute(MainActivity mainActivity, int actionType,
			Object... params) throws Exception {
		if (actionType == RemoteActionTypes.LOAD_TRANSLATOR_INFO) {

			return StringUtil.getString(R.string.server_msg_loadtranslator)
					+ "?profileId=" + params[0];

		} else if (actionType == RemoteActionTypes.LOAD_CHAT_HISTORY) {

			String url = StringUtil.getString(R.string.server_msg_loadhistory)
					+ "?fromProfileId=" + params[0] + "&toProfileId="
					+ params[1] + "&groupMessage=" + getGroupSubjectInfo() + "&"
					+ getPaginationUrl();

			return url;

		} else if (actionType == RemoteActionTypes.REMOVE_MESSAGES) {
			String url = StringUtil.getString(R.string.server_msg_removemessages)
					+ "?messageIds="
					+ params[0]
					+ "&fromProfileId="
					+ params[1]
					+ "&toProfileId="
					+ params[2] + "&groupMessage=" + getGroupSubjectInfo() + "&" + getPaginationUrl();

			return url;
		} else if (actionType == RemoteActionTypes.READ_ALL_MESSAGES) {

			String url = StringUtil
					.getString(R.string.server_msg_readallmessages)
					+ "?profileId=" + params[0] + "&groupMessage=" + getGroupSubjectInfo();

			return url;
		}
		return null;
	}

	@Override
	public void onPostExecute(MainActivity mainActivity, int actionType,
			RemoteResult result) throws Exception {
		// Failed history results are ignored and leave the grid as it is.
		if (actionType == RemoteActionTypes.LOAD_CHAT_HISTORY) {

			if (result.isSuccessful()) {
				Chat newChat = JSONToModel.getInstance().toChat(
						result.getJson());

				// Both chats get the same group data before comparing, so the overwritten person
				// fields do not decide equality.
				if (chatActivity.isGroupChat()) {
					setGroupData(newChat);
					setGroupData(chat);
				}

				// A server result can match only a cache-filled grid; after a plain server load,
				// every result is rendered again.
				boolean chatsEqual = loadedFromCache
						&& chatsEqual(chat, newChat);
				/*
				 * in this case chats are same so we don't need to re-render
				 */
				if (chatsEqual) {

					/**
					 * if chat is same, check type of profile. If he/she blocked
					 * current profile then disable chat panel otherwise enable
					 * it
					 */
					if (currentPage == 0) {
						if (newChat != null) {
							chatActivity.applyRelationStatus(
									newChat.getRelation(), true);
						} else {
							ImageLoader.getInstance().execute(chatActivity, 59, false, String.valueOf(profileId));
						}
					}

					// sync translator
					if (chat != null && newChat != null) {
						chat.setTranslate(newChat.getTranslate());
					}
				} else {
					// first register new data
					chat = newChat;
					updatedImageViews.clear();
					boolean isHistory = (actionType == RemoteActionTypes.LOAD_CHAT_HISTORY);

					if (currentPage == 0) {
						listAdapter.setObjects(null);
					}

					/*
					 * how many msg items lie from the first visible one to the end
					 */
					int firstVisibleItem = listAdapter.getCount()
							- chatGridView.getFirstVisiblePosition();
					Msg[] msgArr = chat.getMessages();
					StringUtil.updateMsgContent(msgArr, false);
					listAdapter.storeData(msgArr, isHistory, false);

					if (msgArr != null && msgArr.length != 0) {
						// update unread message settings
						if (currentPage == 0
								&& (actionType == RemoteActionTypes.LOAD_CHAT_HISTORY)) {
							// Only the first page sends read receipts; older pages loaded while
							// scrolling do not.
							markAsRead(msgArr, profileId, false);
						}
					} else {
						chatActivity.findViewById(R.id.chat_empty_window_layout).setVisibility(
								View.VISIBLE);
					}

					// Subtracting the saved distance from the new count keeps the same distance
					// from the end. Example: 30 items with the first visible at 10 gives 20; after
					// 20 more arrive, 50 - 20 gives position 30.
					if (currentPage > 0) {
						/**
						 * hide first old msgs from view
						 */
						int newPosition = listAdapter.getCount()
								- firstVisibleItem;

						scrollToLastPosition(newPosition, true);
					} else {

						doOnSinglePageChatLoaded(mainActivity, true);

						// Only page 0 is cached, so the cache holds the newest page rather than
						// every page loaded.
						Cache.getInstance().putChatToCache(profileId, chat,
								chatActivity.isGroupChat());
					}
				}
			}

		} else if (actionType == RemoteActionTypes.LOAD_TRANSLATOR_INFO) {

			if (result.isSuccessful() && chat != null) {
				chat.setTranslate(JSONToModel.getInstance().toTranslate(
						result.getJson().getJSONObject("data")));
			}

		} else if (actionType == RemoteActionTypes.REMOVE_MESSAGES) {
			// After a remove, the grid is rebuilt and kept at the row that was first visible.
			scrollToLastPosition(chatGridView.getFirstVisiblePosition(), true);
		}
	}
}
