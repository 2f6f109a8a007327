/*
 * Loads lists of groups into a grid and sends group membership actions to the server through an
 * asynchronous remote client. loadGroups stores the activity and search filters, builds the grid
 * adapter, then requests page zero; loadData issues a GROUP_LOAD call for any page. The client
 * calls back onPreExecute to build the request URL for each request code, and onPostExecute to
 * turn a GROUP_LOAD JSON reply into Group objects for the adapter. loadGroups must run before a
 * GROUP_LOAD reply arrives, because initGrid creates the adapter that the reply fills.
 */
package com.mobile.eris.broadcast;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.GroupListActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.common.BaseLoader;
import com.mobile.eris.common.JSONToModel;
import com.mobile.eris.cons.RemoteActionTypes;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.Group;
import com.mobile.eris.model.Person;
import com.mobile.eris.model.RemoteResult;
import com.mobile.eris.remote.IRemoteExecutor;

import java.util.Map;

public class GroupLoader extends BaseLoader implements IRemoteExecutor {
    GroupListActivity groupListActivity;

    public static final String SEARCH_TYPE_DEFAULT = "default";
    public static final String SEARCH_TYPE_OWNER = "owner";
    public static final String SEARCH_TYPE_MEMBER = "member";
    public static final String SEARCH_TYPE_GROUP = "group";
    public static final String SEARCH_TYPE_USER_GROUPS = "user_groups";
    public static final String SEARCH_TYPE_DETAILS = "details";

    public static final String REQUEST = "request";
    public static final String APPROVE = "approve";
    public static final String REJECT = "reject";
    public static final String REMOVE = "remove";

    Map<String, String> searchMap = null;

    /**
     * Set when the loader is constructed; loadGroups reads it again so later calls use the current
     * main activity.
     */
    MainActivity mainActivity = ActivityUtil.getInstance().getMainActivity();

    public void loadGroups(GroupListActivity groupListActivity, Map<String, String> searchMap) throws Exception {
        this.groupListActivity = groupListActivity;
        this.mainActivity = ActivityUtil.getInstance().getMainActivity();
        this.searchMap = searchMap;

        // The grid and adapter are built before the first request, so onPostExecute has a
        // listAdapter to fill.
        initGrid();

        loadData(0);
    }

    @Override
    public void loadData(int currentPage) throws Exception {
        // Stored before the call because onPostExecute reads currentPage to choose between
        // replacing and appending rows.
        this.currentPage = currentPage;

        mainActivity.getDelegator().getClient().startAsyncRemoteCall(this, RemoteActionTypes.GROUP_LOAD);
    }

    private void initGrid() {
        GridView grid = (GridView) groupListActivity.findViewById(R.id.group_grid_view);

        // Assigns the inherited listAdapter field, which onPostExecute later fills with groups.
        listAdapter = new GroupListAdapter(mainActivity, groupListActivity, this, null);

        grid.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        Object obj = (listAdapter).getItem(position);

                        boolean isPerson = obj instanceof Person;
                    }
                });

        initLoader(grid);
    }

    /**
     * Sends groupId, id and action as strings; onPreExecute receives them as arguments[0], [1] and
     * [2] in that order. Exceptions are passed to ExceptionHandler, not rethrown.
     */
    public void processMember(Long groupId, Long id, String action) {
        try {
            mainActivity.getDelegator().getClient().startAsyncRemoteCall(
                    this, RemoteActionTypes.GROUP_MEMBER_PROCESS, String.valueOf(groupId), String.valueOf(id), action
            );
        } catch (Exception e) {
            ExceptionHandler.getInstance().handle(e);
        }
    }

    /**
     * Builds the filter part of the query string, ending each pair with "&" so the pagination text
     * can follow directly. For example, searchType "owner" with profileId 7 gives
     * "searchType=owner&profileId=7&". A type with no branch, such as "default", adds only the
     * searchType pair. The method returns null when no search map is set.
     */
    private String getSearchParams() {
        StringBuffer sb = new StringBuffer();

        if (searchMap != null) {
            String searchType = searchMap.get("searchType");

            sb.append("searchType=" + searchType + "&");

            if (SEARCH_TYPE_OWNER.equals(searchType) || SEARCH_TYPE_MEMBER.equals(searchType)) {
                sb.append("profileId=" + searchMap.get("profileId") + "&");
            } else if (SEARCH_TYPE_USER_GROUPS.equals(searchType)) {
                sb.append("profileId=" + searchMap.get("profileId") + "&");
            } else if (SEARCH_TYPE_DETAILS.equals(searchType)) {
                if (searchMap.get("groupName") != null) {
                    // The group name goes through StringUtil.convertToPlainText before it is
                    // added.
                    sb.append("groupName=" + StringUtil.convertToPlainText(searchMap.get("groupName")) + "&");
                }
            } else if (SEARCH_TYPE_GROUP.equals(searchType)) {
                if (searchMap.get("groupId") != null) {
                    sb.append("groupId=" + searchMap.get("groupId") + "&");
                }
            }

            return sb.toString();
        }

        return null;
    }

    @Override
    public String onPreExecute(MainActivity mainActivity, int requestCode, Object... arguments) throws Exception {
        if (requestCode == RemoteActionTypes.GROUP_LOAD) {
            // URL is the group-load resource, then "?", the search pairs, and the pagination text.
            String url = StringUtil.getString(R.string.server_group_load) + "?" + getSearchParams() + getPaginationUrl();

            return url;
        } else if (requestCode == RemoteActionTypes.GROUP_MEMBER_PROCESS) {
            // Builds the member-process URL from the three arguments supplied by processMember.
            return StringUtil.getString(R.string.server_group_processmember) + "?groupId=" + arguments[0] + "&profileId=" + arguments[1] + "&action=" + arguments[2];
        }

        return null;
    }

    @Override
    public void onPostExecute(MainActivity mainActivity, int requestCode, RemoteResult remoteResult) throws Exception {
        if (requestCode == RemoteActionTypes.GROUP_LOAD) {
            if (remoteResult.isSuccessful()) {
                // Page 0 replaces the adapter's data, and any later page appends to it.
                boolean append = currentPage > 0;

                Group[] groups = JSONToModel.getInstance().toGroups(remoteResult.getJson());
                listAdapter.storeData(groups, append);
                listAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == RemoteActionTypes.GROUP_MEMBER_PROCESS) {
            boolean success = remoteResult.isSuccessful();
        }
    }
}
