/*
 * Loads the received gifts page by page and sends remove and accept or reject requests, each as an
 * async remote call with this object as its executor. onPreExecute turns the action type into a
 * request URL that carries the pagination parameters. onPostExecute parses the returned JSON into
 * Msg objects and hands them to the adapter. loadGifts must run first, because initGrid creates
 * the listAdapter that the click handler and onPostExecute depend on.
 */
package com.mobile.eris.gift;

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
import com.mobile.eris.remote.IRemoteExecutor;

import java.util.List;

/**
 * Gifts class
 *
 * Used for:
 * 1. Load gifts
 * 2. Accept or reject gifts
 * 3. Delete gifts
 *
 */
public class GiftsLoader extends BaseLoader implements IRemoteExecutor
{
	/**
	 * The grid and adapter are built before the request starts, so the adapter exists when the
	 * result arrives.
	 */
	public void loadGifts() throws Exception
	{
		MainActivity mainActivity = ActivityUtil.getInstance().getMainActivity();
		initGrid(mainActivity);
		loadData(0);
	}

	@Override
	public void loadData(int currentPage) throws Exception
	{
		// The page is stored before the call, because the request's pagination and onPostExecute's
		// separator check both read it.
		this.currentPage = currentPage;
		ActivityUtil.getInstance().getMainActivity().getDelegator().getClient().startAsyncRemoteCall(this, RemoteActionTypes.LOAD_GIFTS);
	}

	/**
	 * Init gift grid
	 * @param mainActivity
	 */
	private void initGrid(final MainActivity mainActivity)
	{
		// Starts empty; onPostExecute fills it with each successful response.
		listAdapter = new GiftListAdapter(this, mainActivity, null);
		GridView gv = (GridView) ActivityStateManager.getInstance().getCurrentActivity().getViewFromLayout(R.layout.gift_grid_view, R.id.gift_grid_view);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The clicked cell's sender id becomes the profile to open.
				Long loggedProfile = ((Msg) listAdapter.getItem(position)).getPerson().getId();
				if(!CommonUtil.isAdmin(loggedProfile))
				{
					Intent intent = new Intent(mainActivity, ProfileActivity.class);
					intent.putExtra(GlobalParams.PROFILE_ID, loggedProfile);
					mainActivity.startActivity(intent);
					
					// Redraws the grid after the profile screen is launched.
					listAdapter.notifyDataSetChanged();			
				}
			}
		});
		mainActivity.replaceContentView(gv, R.string.left_menu_gifts);
		// Updates the gift counters when the gift screen is opened.
		CounterManager.getInstance().updateCountersAfterSelection(GlobalParams.TYPE_GIFT, Long.parseLong(String.valueOf(50)));
		initLoader(gv);
	}

	/**
	 * Remove gifts
	 * @param objs
	 * @throws Exception
	 */
	public void removeGifts(List<Object> objs) throws Exception
	{
		// Ids are joined with a trailing comma: ids 5 and 7 give "5,7,", and an empty list gives
		// "".
		StringBuilder giftIds = new StringBuilder();
		for(Object obj : objs)
		{
			giftIds.append(((Msg) obj).getId() + ",");
		}
		ActivityUtil.getInstance().getMainActivity().getDelegator().getClient().startAsyncRemoteCall(this, RemoteActionTypes.REMOVE_GIFTS, giftIds.toString());
	}
	
	/**
	 * Update gift status
	 * @param gift
	 * @param status
	 * @throws Exception
	 */
	public void updateGiftStatus(Msg gift, String status) throws Exception
	{
		ActivityUtil.getInstance().getMainActivity().getDelegator().getClient().startAsyncRemoteCall(this, RemoteActionTypes.UPDATE_GIFT, String.valueOf(gift.getId()), status);
	}
	
	@Override
	public String onPreExecute(MainActivity mainActivity, int remoteActionType, Object... args) throws Exception
	{
		if(remoteActionType == RemoteActionTypes.LOAD_GIFTS)
		{
			return (StringUtil.getString(R.string.server_gift_load) + "?" + getPaginationUrl());
		}
		if(remoteActionType == RemoteActionTypes.REMOVE_GIFTS)
		{
			return (StringUtil.getString(R.string.server_gift_remove) + "?giftIds=" + args[0] + "&" + getPaginationUrl());
		}
		if(remoteActionType == RemoteActionTypes.UPDATE_GIFT)
		{
			return (StringUtil.getString(R.string.server_gift_update) + "?giftId=" + args[0] + "&action=" + args[1] + "&" + getPaginationUrl());
		}
		// Any other action type builds no URL.
		return null;
	}

	@Override
	public void onPostExecute(MainActivity mainActivity, int remoteActionType, RemoteResult remoteResult) throws Exception
	{
		if(remoteActionType == RemoteActionTypes.LOAD_GIFTS || remoteActionType == RemoteActionTypes.REMOVE_GIFTS || remoteActionType == RemoteActionTypes.UPDATE_GIFT)
		{
			// A failed result leaves the adapter's data unchanged.
			if(remoteResult.isSuccessful())
			{
				// The separator is used only for a LOAD_GIFTS response past the first page. For
				// example, LOAD_GIFTS at page 2 gives true, while REMOVE_GIFTS at page 2 and
				// LOAD_GIFTS at page 0 give false.
				boolean addTopSep = currentPage > 0 && remoteActionType != RemoteActionTypes.REMOVE_GIFTS && remoteActionType != RemoteActionTypes.UPDATE_GIFT;
				// Remove and update responses also return a gift list, so all three actions
				// refresh the grid the same way.
				Msg[] msgs = JSONToModel.getInstance().toMessages(remoteResult.getJson());
				StringUtil.updateMsgContent(msgs, false);
				listAdapter.storeData(msgs, addTopSep);
				listAdapter.notifyDataSetChanged();
			}
		}
	}
}
