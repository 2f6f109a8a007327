/*
 * Shows the notification list as the main content and loads it page by page from the server.
 * loadNotifications builds the grid, adapter and click handler, makes the grid the content view,
 * updates counters and then requests page 0. Replies to both the load and the removal request are
 * parsed into Msg objects and stored in the NotificationListAdapter, appending only for later
 * pages.
 */
package com.mobile.eris.msg;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.alert.CounterManager;
import com.mobile.eris.common.ActivityStateManager;
import com.mobile.eris.common.BaseLoader;
import com.mobile.eris.common.JSONToModel;
import com.mobile.eris.cons.GlobalParams;
import com.mobile.eris.cons.RemoteActionTypes;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.CommonUtil;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.Msg;
import com.mobile.eris.model.RemoteResult;
import com.mobile.eris.remote.Client;
import com.mobile.eris.remote.IRemoteExecutor;

import java.util.List;

public class NotificationLoader extends BaseLoader implements IRemoteExecutor {

    public void loadNotifications(Client client) throws Exception {
        initGrid(client.getMainActivity());
        loadData(0);
    }

    @Override
    public void loadData(int pageIndex) throws Exception {
        // Stored before the call so onPreExecute paginates for this page and onPostExecute can
        // choose between append and replace.
        this.currentPage = pageIndex;
        ActivityUtil.getInstance().getMainActivity().getDelegator().getClient()
                .startAsyncRemoteCall(this, RemoteActionTypes.LOAD_NOTIFICATIONS);
    }

    private void initGrid(final MainActivity mainActivity) {
        // The grid is taken from the msg_grid_view layout of the activity that is current at that
        // moment.
        GridView grdView = (GridView) ActivityStateManager.getInstance().getCurrentActivity()
                .getViewFromLayout(R.layout.msg_grid_view, R.id.msg_grid_view);
        listAdapter = new NotificationListAdapter(mainActivity, null);
        grdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicking a notification opens its person's profile unless CommonUtil.isAdmin
                // returns true for that id; the list is redrawn in either case.
                if (listAdapter.getItem(position) instanceof Msg) {
                    Msg msg = (Msg) listAdapter.getItem(position);
                    if (!CommonUtil.isAdmin(msg.getPerson().getId())) {
                        Intent intent = new Intent(mainActivity, ProfileActivity.class);
                        intent.putExtra(GlobalParams.PROFILE_ID, msg.getPerson().getId());
                        mainActivity.startActivity(intent);
                    }
                    listAdapter.notifyDataSetChanged();
                }
            }
        });
        mainActivity.replaceContentView(grdView, R.string.left_menu_notifications);
        // Passes the notification type and the value 50 to the counter manager when the screen is
        // opened.
        CounterManager.getInstance().updateCountersAfterSelection(GlobalParams.TYPE_NOTIFICATION,
                (Long.parseLong(String.valueOf(50))));
        super.initLoader(grdView);
    }

    /**
     * Each object must be a Msg. Ids are joined comma-terminated, so ids 3 and 8 give "3,8,".
     */
    public void removeNotifications(List<Object> objects) throws Exception {
        StringBuilder strItems = new StringBuilder();
        for (Object object : objects) {
            strItems.append(((Msg) object).getId() + ",");
        }

        ActivityUtil.getInstance().getMainActivity().getDelegator().getClient()
                .startAsyncRemoteCall(this, RemoteActionTypes.REMOVE_NOTIFICATIONS, strItems.toString());
    }

    @Override
    public String onPreExecute(MainActivity activity, int actionAsInt, Object... params) throws Exception {
        // Both URLs carry the current pagination, and the removal also carries the id list as
        // params[0]. Unknown actions return null.
        if (actionAsInt == RemoteActionTypes.LOAD_NOTIFICATIONS) {
            return StringUtil.getString(R.string.server_msg_loadnotifications) + "?" + getPaginationUrl();
        } else if (actionAsInt == RemoteActionTypes.REMOVE_NOTIFICATIONS) {
            return StringUtil.getString(R.string.server_msg_removenotifications) + "?notificationIds=" + params[0] + "&"
                    + getPaginationUrl();
        }
        return null;
    }

    @Override
    public void onPostExecute(MainActivity activity, int actionAsInt, RemoteResult result) throws Exception {
        if ((actionAsInt == RemoteActionTypes.LOAD_NOTIFICATIONS || actionAsInt == RemoteActionTypes.REMOVE_NOTIFICATIONS)
                && result.isSuccessful()) {
            // Only loads beyond page 0 append; a page-0 load or a removal reply replaces the list.
            boolean isAppend = (actionAsInt == RemoteActionTypes.LOAD_NOTIFICATIONS) && (currentPage > 0);
            Msg[] msgs = JSONToModel.getInstance().toMessages(result.getJson());
            listAdapter.storeData(msgs, isAppend);
            listAdapter.notifyDataSetChanged();
        }
    }

}
