package app.ui;

import android.content.Intent;
import android.widget.GridView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.ChatRecord;
import com.mobile.eris.model.ServerResponse;

import org.json.JSONException;

import app.base2.BaseGridController;
import app.base2.SessionState;
import app.chat.request.ResponseHandler;
import app.storage.ImageLoader;
import app.util.AppUtils;
import app.util.CallbackTask;

/**
 * The list of one message tab (TabFragment): the tab index is the mode. Tabs 0 (all) and 1
 * (online) load the inbox (request 2, the index sent as onlineStatus), 2 the last contacts (57),
 * followingTab (the followed people's messages) and 5 (groups) the inbox too, blockedTab the block
 * list (32). Selected rows are removed from the inbox (20) or from the block list (33).
 */
public final class GameMode extends BaseGridController implements ResponseHandler {

    /** The tab indices of the blocked and the followed list, set by TabPagerAdapter's short tab set. */
    public static int blockedTab = 3;
    public static int followingTab = 4;
    /** The tab whose rows are conversations too (ItemClickHandler) and whose removal is request 20 (SelectionManager). */
    public static int MODE_FRIEND = 4;
    public static int MODE_EXTRA = 4;
    /** The tab of people (Album rows), removed with request 33. */
    public static int MODE_ALBUM = 3;
    public static int MODE_OWN = 3;

    public final int tabIndex;
    public final int mode;

    public GameMode(GridView gridView, int tabIndex) {
        this.gridView = gridView;
        this.tabIndex = tabIndex;
        this.mode = tabIndex;
    }

    /** Forgets the loaded pages. */
    public final void reset() {
        resetPaging();
    }

    public final void setPage(int page) {
        this.page = page;
    }

    /** Shows the tab's list ("msglist" or "friendlist") in the grid and loads its first page. */
    public final void loadList(String listName, String tab, Object unused) {
        if (adapter == null) {
            MainActivity activity = (MainActivity) CallbackTask.getInstance().payload;
            adapter = new ListGridAdapter(null, activity, mode);
            attachGrid(gridView);
            gridView.setOnItemClickListener(new ItemClickHandler(this, activity, 3));
        }
        loadPage(page);
    }

    @Override
    public final void loadPage(int page) {
        if (SessionState.DEFAULT.account == null) {
            return;
        }
        this.page = page;
        String me = String.valueOf(SessionState.DEFAULT.account.getBookingId());
        int request = mode == blockedTab ? 32 : mode == 2 ? 57 : 2;
        ((ImageLoader) MainActivity.services.imageLoader).sendRequest(this, request, page == 0, me);
    }

    /** Opens a group's chat (the groups tab): the group is the conversation's other side. */
    public static void openChatWindow(GameMode gameMode, ChatRecord record, MainActivity activity) {
        Long me = SessionState.DEFAULT.account.getBookingId();
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("SOURCE", "GROUP");
        intent.putExtra("GROUP_ID", me.equals(record.getSenderId()) ? record.getReceiverId() : record.getSenderId());
        intent.putExtra("MSG_TAB_INDEX", gameMode.mode);
        activity.startActivity(intent);
    }

    @Override
    public final String onPreExecute(MainActivity activity, int request, Object... args) {
        switch (request) {
            case 2:
                return AppUtils.getString(R.string.server_msg_loadinbox) + "?profileId=" + args[0] + "&onlineStatus=" + mode + "&" + buildPageQuery();
            case 57:
                return AppUtils.getString(R.string.server_msg_loadlastcontactchats) + "?profileId=" + args[0] + "&" + buildPageQuery();
            case 32:
                return AppUtils.getString(R.string.server_profile_load_block_list) + "?" + buildPageQuery();
            case 20:
                return AppUtils.getString(R.string.server_msg_removeinbox) + "?peopleIds=" + args[0] + "&onlineStatus=" + mode + "&page=0&recordCount=50";
            case 33:
                return AppUtils.getString(R.string.server_profile_remove_block) + "?friendIds=" + args[0] + "&page=0&recordCount=50";
            default:
                return null;
        }
    }

    @Override
    public final void onPostExecute(MainActivity activity, int request, ServerResponse response) throws JSONException {
        if (response == null || !response.isSuccess()) {
            if (response != null && !AppUtils.isBlank(response.getMessage())) {
                activity.showToast(response.getMessage());
            }
            return;
        }
        if (request == 20 || request == 33) {
            // The removed rows are gone on the server: the tab is loaded again.
            loadPage(0);
            return;
        }
        Object[] rows = request == 32 ? app.security.AppUtils.parseFriendRelations(response.getData())
                : app.security.AppUtils.parseChatMessages(response.getData());
        adapter.setItems(rows, page > 0);
        // A message tab's first page is kept as its "msglist" list (the live invitation's contact
        // picker reads the last contacts, tab 2, from there).
        if (request != 32) {
            submitItems((ChatRecord[]) rows, "msglist", String.valueOf(tabIndex));
        }
    }
}
