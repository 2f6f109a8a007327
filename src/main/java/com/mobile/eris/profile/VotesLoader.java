/*
 * Lists the votes recorded for a profile, filtered by typeId, type and value, in a grid that the
 * caller places itself. loadVotes saves the filter, builds the grid and adapter, and starts the
 * first LOAD_VOTES call. onPreExecute turns the saved filter and pagination into the request URL,
 * and onPostExecute passes the parsed votes to updateData. Unlike the visitors screen, this
 * returns the wrapper view rather than replacing the main content.
 */
package com.mobile.eris.profile;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.common.ActivityStateManager;
import com.mobile.eris.common.BaseLoader;
import com.mobile.eris.common.JSONToModel;
import com.mobile.eris.cons.GlobalParams;
import com.mobile.eris.cons.RemoteActionTypes;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.CommonUtil;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.RemoteResult;
import com.mobile.eris.model.Vote;
import com.mobile.eris.remote.IRemoteExecutor;

public class VotesLoader extends BaseLoader implements IRemoteExecutor {
	Long profileId;
	Long typeId;
	String type;
	String value;

	/**
	 * The fields are set before loadData so that onPreExecute, which runs when the call starts,
	 * builds its URL from this filter.
	 */
	public View loadVotes(Long profileId, Long typeId, String type, String value) throws Exception {
		this.profileId = profileId;
		this.typeId = typeId;
		this.type = type;
		this.value = value;
		View listPeopleWrapper = initGrid(ActivityUtil.getInstance().getMainActivity());
		loadData(0);
		return listPeopleWrapper;
	}

	@Override
	public void loadData(int currentPage) throws Exception {
		this.currentPage = currentPage;

		MainActivity mainActivity = ActivityUtil.getInstance().getMainActivity();
		mainActivity.getDelegator().getClient().startAsyncRemoteCall(this, RemoteActionTypes.LOAD_VOTES);
	}

	private View initGrid(final MainActivity mainActivity) {
		// The id is passed as null, so the whole inflated layout comes back and the GridView is
		// then looked up inside it.
		View listPeopleWrapper = ActivityStateManager.getInstance().getCurrentActivity().getViewFromLayout(R.layout.people_grid_view, null);
		GridView listPeople = (GridView) listPeopleWrapper.findViewById(R.id.people_grid_view);

		listAdapter = new VoteListAdapter(mainActivity, this, null);
		listPeople.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = listAdapter.getItem(position);
				// Items that are not a Vote, such as entries added by getObjectsWithAds, are
				// ignored on tap.
				if (!(item instanceof Vote)) {
					return;
				}
				Long profileId = ((Vote) item).getPerson().getId();
				if (CommonUtil.isAdmin(profileId) == false) {
					Intent profileScreen = new Intent(mainActivity, ProfileActivity.class);
					profileScreen.putExtra(GlobalParams.PROFILE_ID, profileId);
					mainActivity.startActivity(profileScreen);
				}
				listAdapter.notifyDataSetChanged();
			}
		});

		initLoader(listPeople);
		return listPeopleWrapper;
	}

	/**
	 * When more is true the votes are appended to the current list; when false they replace it.
	 */
	public void updateData(Vote[] votes, boolean more) {
		listAdapter.storeData(votes, more);
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public String onPreExecute(MainActivity mainActivity, int actionType, Object... params) throws Exception {
		String url = null;
		if (actionType == RemoteActionTypes.LOAD_VOTES) {
			// Values are joined by plain string concatenation, so a null field appears in the URL
			// as the text null.
			url = StringUtil.getString(R.string.server_vote_getlist) + "?profileId=" + profileId + "&typeId=" + typeId + "&type=" + type + "&value=" + value + "&"
					+ getPaginationUrl();
		}
		return url;
	}

	@Override
	public void onPostExecute(MainActivity mainActivity, int actionType, RemoteResult result) throws Exception {
		if (actionType == RemoteActionTypes.LOAD_VOTES) {
			if (result.isSuccessful()) {
				// A reply for page 0 replaces the grid and later pages are appended. Unsuccessful
				// results leave the grid as it is.
				boolean storeMoreData = (actionType == RemoteActionTypes.LOAD_VOTES) && (currentPage > 0);
				updateData(JSONToModel.getInstance().toVotes(result.getJson()), storeMoreData);
			}
		}
	}
}
