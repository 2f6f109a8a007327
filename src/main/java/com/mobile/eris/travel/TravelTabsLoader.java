/*
 * Loads paged travel listings from the server into a grid for one of two tabs, chosen by the tab
 * index given at construction. loadTravels builds the list adapter and starts page 0. loadData
 * picks the remote action for the tab. onPreExecute turns that action into a request URL, and
 * onPostExecute parses the returned JSON into Travel objects and stores them in the adapter. The
 * adapter and the current page are shared between the call and its callback, so initGrid must run
 * before any result arrives.
 */
package com.mobile.eris.travel;

import android.widget.GridView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.common.BaseLoader;
import com.mobile.eris.common.JSONToModel;
import com.mobile.eris.cons.RemoteActionTypes;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.RemoteResult;
import com.mobile.eris.model.Travel;
import com.mobile.eris.profile.ProfileLoader;
import com.mobile.eris.remote.IRemoteExecutor;

public class TravelTabsLoader extends BaseLoader implements IRemoteExecutor{

	/**
	 * The tab index picks the remote action in loadData, and through it the travelType query
	 * value: 0 for seekers, 1 for offers.
	 */
	public static final int TRAVEL_SEEKERS = 0;
	public static final int TRAVEL_OFFERS = 1;
	
	GridView gridView;
	
	int tabIndex;
	
	public TravelTabsLoader(GridView gridView, int tabIndex){
		this.tabIndex = tabIndex;
		this.gridView = gridView;
	}
	
	/**
	 * initGrid has to come first because it creates the listAdapter that onPostExecute writes
	 * into.
	 */
	public void loadTravels() throws Exception{
		initGrid(ActivityUtil.getInstance().getMainActivity());
		loadData(0);
	}
	
	@Override
	public void loadData(int pageNum) throws Exception{	
		// The page is stored before the async call so onPostExecute can tell a first page from a
		// later one; a tab index other than 0 or 1 starts no call.
		this.currentPage = pageNum;
		if (tabIndex == TRAVEL_SEEKERS){
			ActivityUtil.getInstance().getMainActivity().getDelegator().getClient().
				startAsyncRemoteCall(this, RemoteActionTypes.LOAD_TRAVEL_SEEKERS);		
		}
		else if (tabIndex == TRAVEL_OFFERS){
			ActivityUtil.getInstance().getMainActivity().getDelegator().getClient().
				startAsyncRemoteCall(this, RemoteActionTypes.LOAD_TRAVEL_OFFERS);
		}
	}
	
	private void initGrid(MainActivity mainActivity) {
		
		listAdapter = new TravelListAdapter(mainActivity, null, tabIndex);

		initLoader(gridView);	
	}
	
	
	public void removeTravelTabObject(Long travelId) throws Exception {
		// The id is sent as a string parameter, for example 42L becomes "42".
		ActivityUtil.getInstance().getMainActivity().getDelegator().getClient().
			startAsyncRemoteCall(this, RemoteActionTypes.REMOVE_TRAVEL, String.valueOf(travelId));	
	}
	
	
	@Override
	public String onPreExecute(MainActivity mainActivity, int action, Object... params) throws Exception {
		// Both branches use the same endpoint and differ only in travelType and in the flags
		// passed to getSearchCriteria: (false, true) for seekers, (true, false) for offers.
		if (action == RemoteActionTypes.LOAD_TRAVEL_SEEKERS){
			return StringUtil.getString(R.string.server_travel_loadall)+"?travelType=0&"+getPaginationUrl()+
					"&"+ProfileLoader.getSearchCriteria(false, true);
		}
		else if (action == RemoteActionTypes.LOAD_TRAVEL_OFFERS){
			return StringUtil.getString(R.string.server_travel_loadall)+"?travelType=1&"+getPaginationUrl()+
					"&"+ProfileLoader.getSearchCriteria(true, false);
		}
		return null;
	}
	
	@Override
	public void onPostExecute(MainActivity mainActivity, int requestType, RemoteResult result) throws Exception {
		if ((requestType == RemoteActionTypes.LOAD_TRAVEL_OFFERS || requestType == RemoteActionTypes.LOAD_TRAVEL_SEEKERS) && result.isSuccessful()){
			Travel[] objs = JSONToModel.getInstance().toTravels(result.getJson());
			// The second argument is false only for page 0 and true for any later page, so page 2
			// gives true.
			listAdapter.storeData(objs, currentPage > 0);
			listAdapter.notifyDataSetChanged();
		}
	}

}
