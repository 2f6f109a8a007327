/*
 * Loads, removes and updates meetings for one tab through asynchronous remote calls, and puts the
 * server's list into the tab's grid. loadMeetings must run first: it creates the
 * MeetingListAdapter and attaches the BaseLoader machinery to the grid, then requests page 0. Each
 * action builds its URL in onPreExecute and tells the server the tab through loadType. Every
 * successful reply carries the meeting list that the grid then shows.
 */
package com.mobile.eris.meeting;

import android.widget.GridView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.alert.CounterManager;
import com.mobile.eris.common.BaseLoader;
import com.mobile.eris.common.JSONToModel;
import com.mobile.eris.cons.GlobalParams;
import com.mobile.eris.cons.RemoteActionTypes;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.Meeting;
import com.mobile.eris.model.RemoteResult;
import com.mobile.eris.remote.IRemoteExecutor;

import java.util.List;

public class MeetingTabsLoader extends BaseLoader implements IRemoteExecutor {

	/**
	 * These values double as the loadType sent to the server and as the fragment tab indexes.
	 */
	public static final int MEETING_ALL = 0;
	public static final int MEETING_ACCEPTED = 1;
	
	int tabIndex;
	GridView gridView;
	
	public MeetingTabsLoader(GridView gridView,int tabIndex) {
		this.tabIndex=tabIndex;
		this.gridView=gridView;
	}

	public void loadMeetings() throws Exception {
		MainActivity mainActivity = ActivityUtil.getInstance().getMainActivity();
		initGrid(mainActivity);
		loadData(0);
	}

	@Override
	public void loadData(int startId) throws Exception {
		// currentPage is kept so onPostExecute can tell a first page, which replaces the list,
		// from a later page, which appends to it.
		currentPage = startId;

		if (this.tabIndex == MEETING_ALL) {
			ActivityUtil.getInstance().getMainActivity().getDelegator().getClient().startAsyncRemoteCall(this, RemoteActionTypes.LOAD_MEETINGS);
		}
		else if(this.tabIndex == MEETING_ACCEPTED){
			ActivityUtil.getInstance().getMainActivity().getDelegator().getClient().startAsyncRemoteCall(this, RemoteActionTypes.LOAD_MEETINGS);
		}
	}
	
	private void initGrid(MainActivity mainActivity){
		// Passes this loader to the adapter so the row buttons can call updateMeetingStatus.
		listAdapter = new MeetingListAdapter(this,mainActivity, null,tabIndex);
		initLoader(gridView);
	}
	
	public void removeMeetings(List<Object> selectedMeetings) throws Exception{
		StringBuilder listIds=new StringBuilder();
		// Each entry is written as "personId;meetingId,". Person 7 with meeting 15 followed by
		// person 9 with meeting 20 gives "7;15,9;20,".
		for (Meeting meeting : (List<Meeting>)(List<?>)selectedMeetings) {
			listIds.append(meeting.getPerson().getId()+";"+meeting.getId()+",");
		}
		ActivityUtil.getInstance().getMainActivity().getDelegator().getClient().startAsyncRemoteCall(this, RemoteActionTypes.REMOVE_MEETINGS,String.valueOf(listIds.toString()));
	}
	
	public void updateMeetingStatus(Meeting meeting,String status) throws Exception{
		ActivityUtil.getInstance().getMainActivity().getDelegator().getClient().startAsyncRemoteCall(this, RemoteActionTypes.UPDATE_MEETING,String.valueOf(meeting.getPerson().getId()),String.valueOf(meeting.getId()),status);
	}
	
	@Override
	public String onPreExecute(MainActivity mainActivity,
			int remoteActionType, Object... params) throws Exception {
		if (remoteActionType == RemoteActionTypes.LOAD_MEETINGS) {
			// Every action sends loadType and the current pagination, so the reply can be a
			// refreshed list for this tab.
			return StringUtil.getString(R.string.server_meeting_load)
					+ "?loadType="+tabIndex+"&" + getPaginationUrl();
		} else if (remoteActionType == RemoteActionTypes.REMOVE_MEETINGS) {
			return StringUtil.getString(R.string.server_meeting_remove)
					+ "?meetingData="+params[0]+"&loadType="+tabIndex+"&" + getPaginationUrl();
		}else if (remoteActionType == RemoteActionTypes.UPDATE_MEETING) {
			return StringUtil.getString(R.string.server_meeting_update)
					+ "?profileId="+params[0]+"&meetingId="+params[1]+"&meetingStatus="+params[2]+"&loadType="+tabIndex+"&" + getPaginationUrl();
		}
		return null;
	}

	@Override
	public void onPostExecute(MainActivity mainActivity,
			int remoteActionType, RemoteResult result) throws Exception {
		if ((remoteActionType == RemoteActionTypes.LOAD_MEETINGS || remoteActionType == RemoteActionTypes.REMOVE_MEETINGS || remoteActionType == RemoteActionTypes.UPDATE_MEETING)&& result.isSuccessful()){
			// Pages after the first append only for plain loads. Remove and update replies always
			// replace the whole list, even when currentPage is above 0.
			boolean append=(this.currentPage>0 && remoteActionType != RemoteActionTypes.REMOVE_MEETINGS && remoteActionType != RemoteActionTypes.UPDATE_MEETING);
			Meeting[] myMeetings = JSONToModel.getInstance().toMeetings(result.getJson());
			// The meeting counter is updated with 0 each time a list arrives.
			CounterManager.getInstance().updateCountersAfterSelection(GlobalParams.TYPE_MEETING, 0L);
			listAdapter.storeData(myMeetings, append);
			listAdapter.notifyDataSetChanged();
		}
	}
}
