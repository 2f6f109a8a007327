/*
 * Pages one of two server lists into a grid adapter, chosen by mode. Mode 0 loads group members or
 * join requests with request id 102; any other mode loads votes with request id 68. loadPage
 * stores the page and hands this task to the image loader's sendRequest with that id. onPreExecute
 * builds the URL and onPostExecute applies the response, each dispatching on mode again. The four
 * public fields are shared state read by both steps, and their expected types differ by mode, so
 * they must match the mode before a page is requested. initGrid sets them for the members list and
 * loads page 0.
 */
package app.broadcast;

import android.widget.GridView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.GroupMembersActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.UserInfo;
import com.mobile.eris.model.GroupMember;
import com.mobile.eris.model.ServerResponse;
import com.mobile.eris.model.Transfer;

import app.base2.BaseGridController;
import app.chat.request.ResponseHandler;
import app.storage.ImageLoader;
import app.util.AppUtils;
import app.util.CallbackTask;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller that pages server lists (group members and votes) into its adapter.
 */
public final class GroupLoadTask extends BaseGridController implements ResponseHandler {

    /** Selects which list is loaded; see {@link #onPreExecute}. */
    public final int mode;

    /** Group members screen for members, profile id for votes. */
    public Object target;

    /** Group for members, type id for votes. */
    public Serializable argument;

    /** Search options for members, vote value for votes. */
    public Serializable filters;

    /** Load type sent to the server ({@code "R"} or {@code "M"} for the group, {@code type} for votes). */
    public String loadType;

    /**
     * @param mode selects request-id/URL/handler, see {@link #onPostExecute}.
     */
    public GroupLoadTask(int mode) {
        super();
        this.mode = mode;
    }

    @Override
    public void loadPage(int page) {
        // Any mode other than 0 loads votes.
        switch (mode) {
            case 0: loadGroupMembers(page); break;
            default: loadVotes(page); break;
        }
    }

    /** Issues the paginated vote list request. */
    private void loadVotes(int page) {
        // Stored before sending because the result handler uses it to choose between replacing and
        // appending.
        this.page = page;
        ((ImageLoader) MainActivity.imageHolder.imageLoader).sendRequest(this, 68, true);
    }

    /** Issues the paginated group members/requests request. */
    private void loadGroupMembers(int page) {
        this.page = page;
        ((ImageLoader) MainActivity.imageHolder.imageLoader).sendRequest(this, 102, true);
    }

    /** Binds the host activity and grid adapter before loading the first page. */
    public void initGrid(GroupMembersActivity host, UserInfo group, String loadType, HashMap searchObj) {
        // These fields must be set before loadPage(0) below, since the URL builder and result
        // handler read argument, loadType and filters.
        this.target = host;
        this.argument = group;
        this.loadType = loadType;
        this.filters = searchObj;
        // The current activity is captured now and passed to the listener that opens profiles on
        // item taps.
        MainActivity to = (MainActivity) CallbackTask.getInstance().currentActivity;
        GridView grid = (GridView) ((GroupMembersActivity) this.target).findViewById(R.id.groupmembers_grid_view);
        GroupMembersActivity membersActivity = (GroupMembersActivity) this.target;
        UserInfo ua = (UserInfo) this.argument;
        String type = this.loadType;
        // Each call makes a fresh adapter with no items. It gets its own ProfileListTask, which
        // removeMember uses to send member actions.
        GroupMembersAdapter gmAdapter = new GroupMembersAdapter(null);
        gmAdapter.requestHelper = new ProfileListTask();
        gmAdapter.activity = membersActivity;
        gmAdapter.group = ua;
        gmAdapter.loadType = type;
        this.adapter = gmAdapter;
        grid.setOnItemClickListener(new ProfileOpenListener(this, to));
        attachGrid(grid);
        loadPage(0);
    }

    @Override
    public void onPostExecute(MainActivity host, int requestId, ServerResponse response) throws JSONException {
        switch (mode) {
            case 0: applyGroupMembers(host, requestId, response); break;
            default: applyVotes(host, requestId, response); break;
        }
    }

    /** Renders the vote list page. */
    private void applyVotes(MainActivity host, int requestId, ServerResponse response) throws JSONException {
        // Results for another request id, or an unsuccessful response, are ignored and the current
        // list stays as it was.
        if (requestId != 68 || !response.isSuccess()) return;
        boolean isVoteRequest = requestId == 68;
        // Page 0 replaces the list; later pages are appended.
        boolean append = isVoteRequest && page > 0;
        JSONObject resp = response.getJson();
        Transfer[] events = null;
        // data may be an array, a single object, or missing or null. An array of n objects gives n
        // parsed entries and an empty array leaves events null. A single object becomes a
        // one-element array, and a null-like value becomes [null].
        if (!resp.isNull("data")) {
            Object obj = resp.get("data");
            if (obj instanceof JSONArray) {
                JSONArray tmp = (JSONArray) obj;
                if (tmp != null && tmp.length() > 0) {
                    events = new Transfer[tmp.length()];
                    for (int j = 0; j < tmp.length(); j++) {
                        events[j] = app.security.AppUtils.parseTransfer(tmp.getJSONObject(j));
                    }
                }
            } else {
                events = new Transfer[1];
                events[0] = AppUtils.isNullValue(obj) ? null : app.security.AppUtils.parseTransfer((JSONObject) obj);
            }
        }
        adapter.setItems(events, append);
        adapter.notifyDataSetChanged();
    }

    /** Renders the group members or requests page. */
    private void applyGroupMembers(MainActivity host, int requestId, ServerResponse response) throws JSONException {
        // count stays 0 unless a page was applied; it feeds the details-search title below.
        int count = 0;
        if (response != null && response.isSuccess() && requestId == 102) {
            boolean append = page > 0;
            JSONObject resp = response.getJson();
            GroupMember[] events = null;
            if (!resp.isNull("data")) {
                Object obj = resp.get("data");
                if (obj != null) {
                    if (obj instanceof JSONArray) {
                        JSONArray tmp = (JSONArray) obj;
                        if (tmp.length() > 0) {
                            events = new GroupMember[tmp.length()];
                            for (int j = 0; j < tmp.length(); j++) {
                                events[j] = app.security.AppUtils.parseGroupMember(tmp.getJSONObject(j));
                            }
                        }
                    } else {
                        events = new GroupMember[1];
                        events[0] = AppUtils.isNullValue(obj) ? null : app.security.AppUtils.parseGroupMember((JSONObject) obj);
                    }
                }
            }
            adapter.setItems(events, append);
            adapter.notifyDataSetChanged();
            count = adapter.getCount();
            // Stored counts only grow from the loaded list, and loadType picks the request count
            // (R) or the member count (M). Example: memberCount 10 with 12 rows loaded after
            // paging becomes 12, while memberCount 50 with 20 loaded rows stays 50.
            if ((UserInfo) argument != null) {
                if ("R".equals(loadType) && adapter.getCount() > ((UserInfo) argument).getRequestCount()) ((UserInfo) argument).setRequestCount(adapter.getCount());
                if ("M".equals(loadType) && adapter.getCount() > ((UserInfo) argument).getMemberCount()) ((UserInfo) argument).setMemberCount(adapter.getCount());
                HashMap searchObj = (HashMap) filters;
                // A details search skips this title update and sets its own count after the block.
                if (searchObj == null || !"details".equals(searchObj.get("searchType"))) ( (GroupMembersActivity) target).updateTitleCount();
            }
        }
        // This also runs for an unsuccessful response or another request id; a details search then
        // shows a count of 0.
        HashMap searchObj = (HashMap) filters;
        if (searchObj != null && "details".equals(searchObj.get("searchType"))) {
            ((GroupMembersActivity) target).setTitleWithCount(count);
        }
    }

    @Override
    public String onPreExecute(MainActivity host, int requestId, Object... args) {
        switch (mode) {
            // Each builder returns null for any request id other than its own.
            case 0: return buildGroupMembersUrl(host, requestId);
            default: return buildVotesUrl(host, requestId);
        }
    }

    /** Builds the URL for the vote list. */
    private String buildVotesUrl(MainActivity host, int requestId) {
        if (requestId == 68) {
            StringBuilder builder = new StringBuilder();
            // The query parameters below are appended to whatever this call leaves in builder.
            androidx.datastore.preferences.protobuf.a_2.x(R.string.server_vote_getlist, new Object[0],
                    builder, "?profileId=");
            // In vote mode target, argument and filters are cast to Long, Long and String, so they
            // must hold those types. The page query goes last, after a '&'.
            return builder.append((Long) target)
                    .append("&typeId=").append((Long) argument)
                    .append("&type=").append(loadType)
                    .append("&value=").append((String) filters).append("&")
                    .append(buildPageQuery()).toString();
        }
        return null;
    }

    /** Builds the URL for the group members or requests list. */
    private String buildGroupMembersUrl(MainActivity host, int requestId) {
        if (requestId == 102) {
            String nameSearch = "";
            HashMap searchObj = (HashMap) filters;
            // memberName is added only for a "details" search with a non-null name. Each '&' in it
            // is sent as '^', which the request runner turns back into '&'.
            if (searchObj != null && "details".equals((String) searchObj.get("searchType")) && searchObj.get("memberName") != null) {
                nameSearch = "&memberName=" + ((String) searchObj.get("memberName")).replace('&', '^');
            }
            StringBuilder builder = new StringBuilder();
            androidx.datastore.preferences.protobuf.a_2.x(R.string.server_group_loadmembers, new Object[0],
                    builder, "?groupId=");
            // The group id comes from argument, the UserInfo set by initGrid. nameSearch stays
            // empty for any search that isn't a details search with a name.
            return builder.append(((UserInfo) argument).getId())
                    .append("&loadType=").append(loadType).append(nameSearch)
                    .append("&").append(buildPageQuery()).toString();
        }
        return null;
    }

}
