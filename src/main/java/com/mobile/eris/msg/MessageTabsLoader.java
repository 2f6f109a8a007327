/*
 * Loads and shows one of five list tabs of the message screen in a GridView: the inbox (all or
 * online only), recent chat contacts, the interest list and the block list. loadMessages must come
 * first: initGrid builds a MessageListAdapter for the tab and a click handler, then loadData(0)
 * starts the tab's remote call. The remote client calls onPreExecute to build the request URL,
 * then onPostExecute to parse the reply into Msg or Friend objects and store them in the adapter.
 * removeMessageTabObject sends a removal for the same tab, and its reply replaces the list.
 */
package com.mobile.eris.msg;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.common.BaseLoader;
import com.mobile.eris.common.JSONToModel;
import com.mobile.eris.common.UserData;
import com.mobile.eris.cons.GlobalParams;
import com.mobile.eris.cons.RemoteActionTypes;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.CommonUtil;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.Friend;
import com.mobile.eris.model.Msg;
import com.mobile.eris.model.RemoteResult;
import com.mobile.eris.remote.IRemoteExecutor;

import java.util.List;

/**
 * Can be used for both Inbox list, Chat Contacts(Latest chat operations)
 * 
 * 
 */
public class MessageTabsLoader extends BaseLoader implements IRemoteExecutor {

    /**
     * Tab indices passed to the constructor; ALL and ONLINE are also sent to the server as the
     * onlineStatus value of inbox requests.
     */
    public static final int ALL = 0;
    public static final int ONLINE = 1;
    public static final int CHAT = 2;
    public static final int INTERESTS = 3;
    public static final int BLOCKED = 4;
    /**
     * Fixed at construction; it chooses the remote actions, the click behaviour and the adapter
     * layout for this loader.
     */
    int messageTabIndex;
    GridView gridView;

    public MessageTabsLoader(GridView gridview, int messageTabIndex) {
        this.messageTabIndex = messageTabIndex;
        this.gridView = gridview;
    }

    /**
     * Entry point; the grid and adapter must exist before the first page arrives in onPostExecute,
     * so initGrid runs before loadData(0).
     */
    public void loadMessages() throws Exception {

        MainActivity mainActivity = ActivityUtil.getInstance().getMainActivity();
        initGrid(mainActivity);
        loadData(0);
    }

    @Override
    public void loadData(int pageIndex) throws Exception {
        // With no logged-in user nothing is sent and currentPage keeps its old value.
        if (UserData.getInstance().getUser() != null) {
            // Stored before the call so onPreExecute can add pagination for this page and
            // onPostExecute can tell a first page (0, replace) from a later one (append).
            this.currentPage = pageIndex;
            // ALL and ONLINE share one action; onPreExecute tells them apart by sending the tab
            // index as onlineStatus. The current user's id goes as params[0]. An index outside 0
            // to 4 sends nothing.
            if (messageTabIndex == MessageTabsLoader.ALL || messageTabIndex == MessageTabsLoader.ONLINE) {

                ActivityUtil.getInstance().getMainActivity().getDelegator().getClient().startAsyncRemoteCall(this,
                        RemoteActionTypes.LOAD_MESSAGES, UserData.getInstance().getUser().getId() + "");
            } else if (messageTabIndex == MessageTabsLoader.CHAT) {
                ActivityUtil.getInstance().getMainActivity().getDelegator().getClient().startAsyncRemoteCall(this,
                        RemoteActionTypes.LOAD_LAST_CONTACT_CHATS, UserData.getInstance().getUser().getId() + "");

            } else if (messageTabIndex == MessageTabsLoader.INTERESTS) {
                // The interest and block list requests carry no profile id.
                ActivityUtil.getInstance().getMainActivity().getDelegator().getClient().startAsyncRemoteCall(this,
                        RemoteActionTypes.LOAD_INTEREST_LIST);
            } else if (messageTabIndex == MessageTabsLoader.BLOCKED) {
                ActivityUtil.getInstance().getMainActivity().getDelegator().getClient().startAsyncRemoteCall(this,
                        RemoteActionTypes.LOAD_BLOCK_LIST);
            }
        }
    }

    /**
     * Shows a row as read: clears its background and hides the unread counter. The row's tag must
     * hold a MessageListAdapter.MsgViewHolder, or the cast fails.
     */
    private void doReadStyle(View layout_row) {
        layout_row.setBackgroundColor(Color.TRANSPARENT);

        MessageListAdapter.MsgViewHolder holder = (MessageListAdapter.MsgViewHolder) layout_row.getTag();
        holder.circledCount.setVisibility(View.GONE);
    }

    private void initGrid(final MainActivity mainActivity) {
        // Starts with no data; rows arrive in onPostExecute.
        listAdapter = new MessageListAdapter(mainActivity, null, messageTabIndex);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                if (messageTabIndex == MessageTabsLoader.ALL || messageTabIndex == MessageTabsLoader.ONLINE
                        || messageTabIndex == MessageTabsLoader.CHAT) {
                    Object object = listAdapter.getItem(position);
                    if (object != null && object instanceof Msg) {
                        final Msg msg = (Msg) object;

                        // On the inbox tabs, a message whose person has membership "R" or "D"
                        // opens no chat and only shows a toast: the deleted-profile text for "R",
                        // the suspended text for "D". On the CHAT tab these people still open the
                        // chat.
                        if (msg.getPerson() != null && messageTabIndex != MessageTabsLoader.CHAT
                                && ("R".equals(msg.getPerson().getMembership()) || "D".equals(msg.getPerson()
                                        .getMembership()))) {
                            if ("R".equals(msg.getPerson().getMembership())) {
                                mainActivity.showToast(StringUtil.getString(R.string.profile_deleted));
                            } else {
                                mainActivity.showToast(StringUtil.getString(R.string.profile_suspended));
                            }
                            // Only a message with status "C" is marked read here.
                            if ("C".equals(msg.getStatus())) {
                                Long fromID = msg.getFromProfileId();
                                // The other party is whichever side is not the current user. For
                                // user 7, a message from 7 to 12 gives 12, and a message from 12
                                // to 7 also gives 12.
                                Long otherProfileId = UserData.getInstance().getUser().getId().equals(fromID) ? msg
                                        .getToProfileId() : fromID;
                                // update chat message
                                ChatLoader.getInstance().markAsRead(new Msg[] { msg }, otherProfileId, true);

                                // The local count and row style are reset so the list shows the
                                // message as read without a reload.
                                if (msg.getUnreadCount() > 0) {
                                    msg.setUnreadCount(0L);
                                }
                                doReadStyle(view);
                            }
                        } else {
                            // The chat screen gets the last message id and the tab index as
                            // extras, while the person object goes through the shared global
                            // params map under PERSON.
                            Intent intent = new Intent(mainActivity, ChatActivity.class);
                            intent.putExtra(GlobalParams.LAST_MSG_ID, msg.getId());
                            intent.putExtra(GlobalParams.MSG_TAB_INDEX, messageTabIndex);
                            ActivityUtil.getInstance().getGlobalParams().put(GlobalParams.PERSON, msg.getPerson());
                            mainActivity.startActivity(intent);
                            // Resets the unread count and row style on the UI thread after the
                            // chat screen is requested, since the row view is changed.
                            mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (msg.getUnreadCount() > 0) {
                                        msg.setUnreadCount(0L);
                                    }
                                    doReadStyle(view);
                                }
                            });

                        }

                    }
                } else if (messageTabIndex == MessageTabsLoader.INTERESTS
                        || messageTabIndex == MessageTabsLoader.BLOCKED) {
                    Object object = listAdapter.getItem(position);
                    // Rows here hold Friend objects. The profile opened is the friend's second
                    // person id, and nothing opens when CommonUtil.isAdmin returns true for that
                    // id.
                    if (object instanceof Friend) {
                        Friend friend = (Friend) object;
                        if (!CommonUtil.isAdmin(friend.getSecondPersonId())) {
                            Intent intent = new Intent(mainActivity, ProfileActivity.class);
                            intent.putExtra(GlobalParams.PROFILE_ID, friend.getSecondPersonId());
                            mainActivity.startActivity(intent);
                        }
                    }
                }
            }
        });
        initLoader(gridView);
    }

    /**
     * Builds a comma-terminated id list: a Msg adds its person's id, a Friend adds its own id, and
     * other objects are skipped. Two messages from persons 5 and 9 give "5,9,". Each Msg must
     * carry a person. An empty list still sends an empty string.
     */
    public void removeMessageTabObject(List<Object> objects) throws Exception {
        StringBuilder strItems = new StringBuilder();
        for (Object object : objects) {
            if (object instanceof Msg) {
                strItems.append(((Msg) object).getPerson().getId() + ",");
            } else if (object instanceof Friend) {
                strItems.append(((Friend) object).getId() + ",");
            }
        }
        // Only one of these three checks matches a given tab, so one removal request is sent. The
        // inbox and chat tabs remove by person; the other tabs remove by friend record id.
        if (messageTabIndex == MessageTabsLoader.ALL || messageTabIndex == MessageTabsLoader.ONLINE
                || messageTabIndex == MessageTabsLoader.CHAT) {
            ActivityUtil.getInstance().getMainActivity().getDelegator().getClient().startAsyncRemoteCall(this,
                    RemoteActionTypes.REMOVE_PEOPLE_MESSAGES, strItems.toString());
        }
        if (messageTabIndex == MessageTabsLoader.INTERESTS) {
            ActivityUtil.getInstance().getMainActivity().getDelegator().getClient()
                    .startAsyncRemoteCall(this, RemoteActionTypes.REMOVE_INTEREST, strItems.toString());
        }
        if (messageTabIndex == MessageTabsLoader.BLOCKED) {
            ActivityUtil.getInstance().getMainActivity().getDelegator().getClient()
                    .startAsyncRemoteCall(this, RemoteActionTypes.REMOVE_BLOCK, strItems.toString());
        }

    }

    @Override
    public String onPreExecute(MainActivity activity, int actionAsInt, Object... params) throws Exception {
        if (actionAsInt == RemoteActionTypes.LOAD_MESSAGES) {
            return StringUtil.getString(R.string.server_msg_loadinbox) + "?profileId=" + params[0] + "&onlineStatus="
                    + messageTabIndex + "&" + getPaginationUrl();
        } else if (actionAsInt == RemoteActionTypes.LOAD_LAST_CONTACT_CHATS) {
            return StringUtil.getString(R.string.server_msg_loadlastcontactchats) + "?profileId=" + params[0] + "&"
                    + getPaginationUrl();
        } else if (actionAsInt == RemoteActionTypes.REMOVE_PEOPLE_MESSAGES) {
            // Removal requests also carry the current pagination, so the reply is the list page
            // the user is on.
            return StringUtil.getString(R.string.server_msg_removeinbox) + "?peopleIds=" + params[0] + "&onlineStatus="
                    + messageTabIndex + "&" + getPaginationUrl();
        } else if (actionAsInt == RemoteActionTypes.LOAD_INTEREST_LIST) {
            return StringUtil.getString(R.string.server_profile_load_interest_list) + "?" + getPaginationUrl();
        } else if (actionAsInt == RemoteActionTypes.REMOVE_INTEREST) {
            return StringUtil.getString(R.string.server_profile_remove_interest) + "?friendIds=" + params[0] + "&"
                    + getPaginationUrl();
        } else if (actionAsInt == RemoteActionTypes.LOAD_BLOCK_LIST) {
            return StringUtil.getString(R.string.server_profile_load_block_list) + "?" + getPaginationUrl();
        } else if (actionAsInt == RemoteActionTypes.REMOVE_BLOCK) {
            return StringUtil.getString(R.string.server_profile_remove_block) + "?friendIds=" + params[0] + "&"
                    + getPaginationUrl();
        }

        return null;
    }

    @Override
    public void onPostExecute(MainActivity activity, int actionAsInt, RemoteResult result) throws Exception {
        // All three message actions reply with messages. The chat action sends no onlineStatus but
        // its reply is handled the same way.
        if (actionAsInt == RemoteActionTypes.LOAD_MESSAGES
                || actionAsInt == RemoteActionTypes.REMOVE_PEOPLE_MESSAGES
                || actionAsInt == RemoteActionTypes.LOAD_LAST_CONTACT_CHATS) {
            if (result.isSuccessful()) {
                // Only a load beyond the first page appends. A page-0 load or any removal replaces
                // the adapter's contents with the reply. A failed result leaves the list
                // unchanged.
                boolean isAppend = ((actionAsInt == RemoteActionTypes.LOAD_MESSAGES) || (actionAsInt == RemoteActionTypes.LOAD_LAST_CONTACT_CHATS))
                        && (currentPage > 0);
                Msg[] msgs = JSONToModel.getInstance().toMessages(result.getJson());
                // Message content passes through StringUtil.updateMsgContent before it reaches the
                // adapter.
                StringUtil.updateMsgContent(msgs, false);
                listAdapter.storeData(msgs, isAppend);
                listAdapter.notifyDataSetChanged();
            }
        } else if (actionAsInt == RemoteActionTypes.LOAD_INTEREST_LIST
                || actionAsInt == RemoteActionTypes.REMOVE_INTEREST) {
            if (result.isSuccessful()) {
                // Same rule for interests: later pages append, while a first page or a removal
                // reply replaces.
                boolean isAppend = (actionAsInt == RemoteActionTypes.LOAD_INTEREST_LIST) && (currentPage > 0);
                Friend[] friends = JSONToModel.getInstance().toFriends(result.getJson());
                listAdapter.storeData(friends, isAppend);
                listAdapter.notifyDataSetChanged();
            }
        } else if ((actionAsInt == RemoteActionTypes.LOAD_BLOCK_LIST) || (actionAsInt == RemoteActionTypes.REMOVE_BLOCK)) {
            if (result.isSuccessful()) {
                // Same rule for the block list.
                boolean isAppend = (actionAsInt == RemoteActionTypes.LOAD_BLOCK_LIST) && (currentPage > 0);
                Friend[] friends = JSONToModel.getInstance().toFriends(result.getJson());
                listAdapter.storeData(friends, isAppend);
                listAdapter.notifyDataSetChanged();
            }
        }
    }

}
