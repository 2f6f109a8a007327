/*
 * Shows the signed-in user's profile visitors in a grid and keeps that grid in step with the
 * server. loadVisitors builds the grid and adapter, then loadData asks the shared Client to start
 * an async LOAD_VISITORS call. Client calls onPreExecute to get the request URL, and later calls
 * onPostExecute with the result, which fills the adapter. removeVisitors goes through the same two
 * callbacks with REMOVE_VISITORS, and its reply replaces the grid contents. The currentPage value
 * set in loadData decides whether a reply is appended to the list or replaces it.
 */
package com.mobile.eris.profile;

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
import com.mobile.eris.common.UserData;
import com.mobile.eris.cons.GlobalParams;
import com.mobile.eris.cons.RemoteActionTypes;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.CommonUtil;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.ProfileView;
import com.mobile.eris.model.RemoteResult;
import com.mobile.eris.remote.Client;
import com.mobile.eris.remote.IRemoteExecutor;

import java.util.List;

public class VisitorsLoader extends BaseLoader implements IRemoteExecutor {
	/**
	 * The grid has to exist before loadData runs, because the reply is stored into the adapter
	 * that initGrid creates.
	 */
	public void loadVisitors(Client client) throws Exception {
		initGrid(client.getMainActivity());
		loadData(0);
	}

	@Override
	public void loadData(int currentPage) throws Exception {
		// Stored before the call so that onPreExecute's pagination and onPostExecute's append
		// decision both see this page; page 0 means a fresh list.
		this.currentPage = currentPage;

		MainActivity mainActivity = ActivityUtil.getInstance().getMainActivity();
		mainActivity.getDelegator().getClient().startAsyncRemoteCall(this, RemoteActionTypes.LOAD_VISITORS);
	}

	private void initGrid(final MainActivity mainActivity) {
		GridView listPeople = (GridView) ActivityStateManager.getInstance().getCurrentActivity().getViewFromLayout(R.layout.people_grid_view, R.id.people_grid_view);
		listAdapter = new VisitorListAdapter(mainActivity, null);
		listPeople.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapped items that are not a ProfileView are ignored.
				if (listAdapter.getItem(position) instanceof ProfileView) {
					Long profileId = ((ProfileView) listAdapter.getItem(position)).getPerson().getId();
					// Admin profiles are not opened, but the grid is refreshed either way.
					if (CommonUtil.isAdmin(profileId) == false) {
						Intent profileScreen = new Intent(mainActivity, ProfileActivity.class);
						profileScreen.putExtra(GlobalParams.PROFILE_ID, profileId);
						mainActivity.startActivity(profileScreen);
					}
					listAdapter.notifyDataSetChanged();
				}
			}
		});

		mainActivity.replaceContentView(listPeople, R.string.left_menu_visitors);
		// Passes the value 50 as a long, together with TYPE_VISITOR, to the counter manager once
		// the visitors screen is shown.
		CounterManager.getInstance().updateCountersAfterSelection(GlobalParams.TYPE_VISITOR, Long.parseLong(String.valueOf(50)));
		initLoader(listPeople);
	}

	/**
	 * Builds a comma-separated id list that ends with a comma, so ids 4 and 9 give "4,9,". Every
	 * element must be a ProfileView, or the cast throws ClassCastException.
	 */
	public void removeVisitors(List<Object> views) throws Exception {
		StringBuilder ids = new StringBuilder();
		for (Object view : views) {
			ids.append(((ProfileView) view).getId() + ",");
		}

		MainActivity mainActivity = ActivityUtil.getInstance().getMainActivity();
		mainActivity.getDelegator().getClient().startAsyncRemoteCall(this, RemoteActionTypes.REMOVE_VISITORS, ids.toString());
	}

	@Override
	public String onPreExecute(MainActivity mainActivity, int actionType, Object... params) throws Exception {
		String url = null;
		if (actionType == RemoteActionTypes.LOAD_VISITORS) {
			url = StringUtil.getString(R.string.server_visitors_load) + "?accountId=" + UserData.getInstance().getUser().getId() + "&" + getPaginationUrl();
		} else if (actionType == RemoteActionTypes.REMOVE_VISITORS) {
			// The remove request also carries pagination, and its reply is then stored as a
			// replacement page of visitors.
			url = StringUtil.getString(R.string.server_visitors_remove) + "?visitorIds=" + params[0] + "&" + getPaginationUrl();
		}
		return url;
	}

	@Override
	public void onPostExecute(MainActivity mainActivity, int actionType, RemoteResult result) throws Exception {
		if ((actionType == RemoteActionTypes.LOAD_VISITORS) || (actionType == RemoteActionTypes.REMOVE_VISITORS)) {
			if (result.isSuccessful()) {
				// Only a LOAD_VISITORS reply for a page past 0 is appended; page 0 and any
				// REMOVE_VISITORS reply replace the stored data. Unsuccessful results leave the
				// grid untouched.
				boolean storeMoreData = (actionType == RemoteActionTypes.LOAD_VISITORS) && (currentPage > 0);
				ProfileView[] profileViews = JSONToModel.getInstance().getProfileViewsFromJson(result.getJson());
				listAdapter.storeData(profileViews, storeMoreData);
				listAdapter.notifyDataSetChanged();
			}
		}
	}
}
