/*
 * Loads a group's members or join requests page by page from the server into a grid backed by
 * GroupMemberListAdapter. loadGroupMembers stores the group, load type and optional search map,
 * builds the grid and requests page 0. Each request runs as an async remote call. onPreExecute
 * builds the request URL from the stored fields, and onPostExecute parses the reply, stores it and
 * updates the group's counts and the activity title. loadGroupMembers must run first because the
 * other methods read the fields it sets.
 */
package com.mobile.eris.broadcast;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.GroupMembersActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.common.BaseLoader;
import com.mobile.eris.common.JSONToModel;
import com.mobile.eris.cons.GlobalParams;
import com.mobile.eris.cons.RemoteActionTypes;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.CommonUtil;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.Group;
import com.mobile.eris.model.GroupMember;
import com.mobile.eris.model.RemoteResult;
import com.mobile.eris.remote.IRemoteExecutor;

import java.util.Map;

public class GroupMembersLoader extends BaseLoader implements IRemoteExecutor {

	/**
	 * Sent as the loadType query value and shared with the adapter to pick buttons and counters.
	 */
	public static final String LOAD_TYPE_REQUEST =  "R";
	public static final String LOAD_TYPE_MEMBER =  "M";
	
	Group group;
	String loadType;
	/**
	 * Null for a plain list; a search load has searchType equal to SEARCH_TYPE_DETAILS and may
	 * carry memberName.
	 */
	Map<String, String> searchMap = null;
	public static final String SEARCH_TYPE_DETAILS = "details";
	
	GroupMembersActivity groupMembersActivity;
	public void loadGroupMembers(GroupMembersActivity groupMembersActivity, Group group, String loadType, Map<String, String> searchMap) throws Exception {
		this.groupMembersActivity = groupMembersActivity;
		this.group = group;
		this.loadType = loadType;
		this.searchMap = searchMap;
		initGrid();
		loadData(0);
	}
	
	private boolean isSearchLoad() {
		return searchMap != null && GroupMembersLoader.SEARCH_TYPE_DETAILS.equals(searchMap.get("searchType"));
	}

	@Override
	public void loadData(int pageNumber) throws Exception {
		// currentPage is read later in onPostExecute to decide between replacing and appending
		// rows.
		this.currentPage = pageNumber;
		ActivityUtil.getInstance().getMainActivity().getDelegator().getClient().startAsyncRemoteCall(this, RemoteActionTypes.GROUP_MEMBERS_LOAD);
	}
	
	private void initGrid() {
		final MainActivity mainActivity = ActivityUtil.getInstance().getMainActivity();
		GridView gridView = (GridView) groupMembersActivity.findViewById(R.id.groupmembers_grid_view);
		// Starts with no items; the first reply fills it through storeData.
		listAdapter = new GroupMemberListAdapter(mainActivity, groupMembersActivity, group, loadType, null);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int index, long arg3) {
				if (listAdapter.getItem(index) instanceof GroupMember) {
					Long id = ((GroupMember) listAdapter.getItem(index)).getPerson().getId();
					// Rows of admin profiles open no profile screen, but the adapter is still
					// refreshed.
					if(!CommonUtil.isAdmin(id)) {
						Intent intent = new Intent(mainActivity, ProfileActivity.class);
						intent.putExtra(GlobalParams.PROFILE_ID, id);
						mainActivity.startActivity(intent);
					}
					listAdapter.notifyDataSetChanged();
				}
			}
		});
		initLoader(gridView);
	}	

	@Override
	public String onPreExecute(MainActivity mainActivity, int actionType, Object... data) throws Exception {
		if (actionType == RemoteActionTypes.GROUP_MEMBERS_LOAD) {
			String search = "";
			// The memberName filter is added only for a details search that has a name, after
			// conversion to plain text.
			if(searchMap != null && 
					GroupMembersLoader.SEARCH_TYPE_DETAILS.equals(searchMap.get("searchType")) &&
					searchMap.get("memberName") != null) {
				search = "&memberName="+StringUtil.convertToPlainText(searchMap.get("memberName"));
			}
			
			// For group 5 with loadType M and no search this gives the server path followed by
			// "?groupId=5&loadType=M&" and the pagination parameters.
			return StringUtil.getString(R.string.server_group_loadmembers)  + "?groupId="+group.getId()+"&loadType="+loadType+search+"&"+getPaginationUrl();
		}
		return null;
	}

	@Override
	public void onPostExecute(final MainActivity mainActivity, int actionType, RemoteResult remoteResult) throws Exception {
		if (remoteResult != null && remoteResult.isSuccessful() && actionType == RemoteActionTypes.GROUP_MEMBERS_LOAD) {
			boolean add = false;
			// Page 0 replaces the list and later pages append to it.
			if (currentPage > 0) {
				add = true;
			}
			GroupMember[] listings = JSONToModel.getInstance().toGroupMembers(remoteResult.getJson());			

			listAdapter.storeData(listings, add);
			listAdapter.notifyDataSetChanged();

			int count = listAdapter.getCount();
			if(group != null) {
				if(GroupMembersLoader.LOAD_TYPE_REQUEST.equals(this.loadType)) {
					// Counts are only raised to the number of rows now loaded, never lowered here.
					if(listAdapter.getCount() > group.getRequestCount()) {
						group.setRequestCount(listAdapter.getCount());
					}
				}
				if(GroupMembersLoader.LOAD_TYPE_MEMBER.equals(this.loadType)) {
					if(listAdapter.getCount() > group.getMemberCount()) {
						group.setMemberCount(listAdapter.getCount());
					}
				}
				
				// A search load shows its own result count instead of the group totals.
				if(!isSearchLoad()) {
					groupMembersActivity.updateTitleCount();
				}
				
			}
			if(isSearchLoad()) {
				groupMembersActivity.setTitleWithCount(count);
			}
		} else {
			// A failed search shows a count of 0; a failed plain load leaves the title unchanged.
			if(isSearchLoad()) {
				groupMembersActivity.setTitleWithCount(0);
			}
		}
	}
}
