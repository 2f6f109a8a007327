/*
 * Loads pages of profile search results into a grid and handles taps on its cells. loadData
 * records the page and starts a MAKE_BASIC_SEARCH call. onPreExecute builds the query from the
 * user's search criteria, the pagination parameters and searchType. onPostExecute parses the
 * people, drops ids already shown at the end of the list and inserts promotion placeholders. It
 * then stores the result, appending for pages above 0 and replacing for page 0. Taps open a
 * profile or, for a placeholder, the VIP or boost-up screen chosen by its status. For SEARCH_ALL,
 * the whole adapter content is also published in the global params.
 */
package com.mobile.eris.profile;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BoostUpProfileActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.activity.VipActivity;
import com.mobile.eris.common.BaseLoader;
import com.mobile.eris.common.JSONToModel;
import com.mobile.eris.common.UserData;
import com.mobile.eris.cons.GlobalParams;
import com.mobile.eris.cons.RemoteActionTypes;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.CommonUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.Person;
import com.mobile.eris.model.RemoteResult;
import com.mobile.eris.model.SearchCriteria;
import com.mobile.eris.remote.IRemoteExecutor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProfileLoader extends BaseLoader implements IRemoteExecutor{
	GridView searchGridView = null;
	int searchType = 0;

	/**
	 * Search modes; the chosen one is sent to the server as the searchType parameter.
	 */
	public static final int SEARCH_ALL = 0;
	public static final int SEARCH_NEAR = 1;
	public static final int SEARCH_ONLINE = 2;
	public static final int SEARCH_NEW = 3;

	/**
	 * The grid is wired at once, so the main activity must already be available from ActivityUtil.
	 */
	public ProfileLoader(GridView searchGridView, int searchType) throws Exception {
		this.searchType = searchType;
		this.searchGridView = searchGridView;
		initGrid();
	}

	/**
	 * Page 0 makes onPostExecute replace the grid content instead of appending to it.
	 */
	public void loadProfiles() throws Exception
	{
		loadData(0);
	}

	@Override
	public void loadData(int page) throws Exception
	{
		// currentPage is set before the async call starts, because onPostExecute and
		// removeDuplicates read it to decide whether to append and whether to deduplicate.
		currentPage = page;
		MainActivity mainActivity = ActivityUtil.getInstance().getMainActivity();
		mainActivity.getDelegator().getClient().startAsyncRemoteCall(this, RemoteActionTypes.MAKE_BASIC_SEARCH);
	}

	private void initGrid() {
		final MainActivity mainActivity = ActivityUtil.getInstance().getMainActivity();
		// The adapter starts with no items; searches fill it through storeData.
		listAdapter = new ProfileListAdapter(mainActivity, null);
		searchGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Person person = (Person) listAdapter.getItem(position);
				if (person != null){
					// A regular person opens ProfileActivity with the id, the image size and the
					// Person object, which is handed over through the global params; admin ids
					// open nothing. A placeholder instead opens VipActivity for status 0 or
					// BoostUpProfileActivity for status 1.
					if (!ProfileListAdapter.promotionPersonId.equals(person.getId())){
						ImageView imageProfileView = (ImageView) view.findViewById(R.id.imageProfileView);
						if (!CommonUtil.isAdmin(person.getId())) {
							Intent intent = new Intent(mainActivity, ProfileActivity.class);
							intent.putExtra(GlobalParams.PROFILE_ID, person.getId());
							intent.putExtra(GlobalParams.WIDTH, imageProfileView.getWidth());
							intent.putExtra(GlobalParams.HEIGHT, imageProfileView.getHeight());
							ActivityUtil.getInstance().getGlobalParams().put(GlobalParams.PERSON, person);
							mainActivity.startActivity(intent);
						}
					} else {
						if (person.getStatus() != null){
							if (person.getStatus() == 0){
								Intent intent = new Intent(mainActivity.getApplicationContext(), VipActivity.class);
								mainActivity.startActivity(intent);
							} else if (person.getStatus() == 1){
								Intent intent = new Intent(mainActivity.getApplicationContext(), BoostUpProfileActivity.class);
								mainActivity.startActivity(intent);
							}
						}
					}
				}
			}
		});
		initLoader(searchGridView);
	}

	/**
	 * Builds the search query string. A missing user criteria is first replaced by the default
	 * one. Most filters then come from the default criteria when isUseDefaultSearch is set, and
	 * from the user's criteria otherwise. Sex is always read from the user's criteria and distance
	 * from the user. A non-null argument overrides the matching travel flag. Keyword and location
	 * text pass through convertToPlainText, and any exception returns null after being handled.
	 */
	public static String getSearchCriteria(Boolean hasTravelOffer, Boolean hasTravelSeeker){
		try
		{
			if (UserData.getInstance().getUser().getSearchCriteria() == null) {
				UserData.getInstance().getUser().setSearchCriteria(UserData.getInstance().getDefaultSearchCriteria());
			}
			SearchCriteria sc = UserData.getInstance().isUseDefaultSearch() ? UserData.getInstance().getDefaultSearchCriteria() :
			UserData.getInstance().getUser().getSearchCriteria();
			
			String result = ("sex=" + UserData.getInstance().getUser().getSearchCriteria().getSex()) 
			+ "&hasPhoto=" + sc.isHasPhoto() + "&distance=" + UserData.getInstance().getUser().getDistance() + 
			"&hasVideo=" + sc.isHasVideo() + "&showOnlyNew=" + sc.isShowOnlyNew();
			
			if (hasTravelOffer == null) {
				result += "&hasTravelOffer=" + sc.isHasTravelOffer();
			} else {
				result += "&hasTravelOffer=" + hasTravelOffer;
			}
			
			if (hasTravelSeeker == null) {
				result += "&hasTravelSeeker=" + sc.isHasTravelSeeker();
			} else {
				result += "&hasTravelSeeker=" + hasTravelSeeker;
			}
			
			result += "&showDeletedProfiles=" + sc.isShowDeletedProfiles() + "&cityCode=" + sc.getCityCode() + "&countryCode=" + sc.getCountryCode();
			result += "&keyword=" + StringUtil.convertToPlainText(sc.getKeyword()) + "&onlineStatus=" + sc.getOnlineStatus() + "&relationShipStatus=" + sc.getRelationShipStatus() + "&orientation=" + sc.getOrientation() + "&viewType=" + sc.getViewType();
			result += "&ageFrom=" + sc.getAgeFrom() + "&ageTo=" + sc.getAgeTo() + "&weightFrom=" + sc.getWeightFrom() + "&weightTo=" + sc.getWeightTo() + "&heightFrom=" + sc.getHeightFrom() + "&heightTo=" + sc.getHeightTo();
			result += "&locId=" + sc.getLocId() + "&region=" + sc.getRegion() + "&locationText=" + StringUtil.convertToPlainText(sc.getLocationText());
			result += "&lastLoginDays=" + sc.getLastLoginDays() + "&lastLoginLimit=" + sc.getLastLoginLimit();
			return result;
		}
		catch (Exception t)
		{
			ExceptionHandler.getInstance().handle(t);
		}
		return null;
	}


	/**
	 * Deduplicates only on pages above 0 when the adapter already holds items; otherwise it
	 * returns the input as it is. Incoming people whose ids appear among the last shown items are
	 * dropped, and the order of the rest is kept.
	 */
	@SuppressWarnings("deprecation")
	private Person[] removeDuplicates(Person[] people){
		if (listAdapter.getObjects() == null){
			return people;
		}
		if (people == null){
			return people;
		}
		if (currentPage <= 0){
			return people;
		}
		List<Person> prevPeople = new ArrayList<>();
		for (Person elem : people) {
			prevPeople.add(elem);
		}
		List<Object> currList = new ArrayList<>();
		// The loop walks back from the last adapter item over at most people.length plus one
		// items, skipping placeholders. With 48 shown and 24 incoming, it checks items 47 down to
		// 23.
		int index = listAdapter.getObjects().length - 1;

		// collect ids of the last already shown items
		for (int i = people.length; i >= 0 && index >= 0; --i, --index) {
			Person person = (Person) listAdapter.getItem(index);
			if (!ProfileListAdapter.promotionPersonId.equals(person.getId())){
				currList.add(person.getId());
			}
		}
		if (currList.size() > 0){
			for (Iterator<Person> iterator = prevPeople.iterator(); iterator.hasNext();) {
				Person elem = iterator.next();
				if (currList.contains(elem.getId())) {
					iterator.remove();
				}
			}
		}
		people = new Person[prevPeople.size()];
		int index2 = 0;
		for (Person p : prevPeople){
			people[index2++] = p;
		}
		return people;
	}
	
	
	
	/**
	 * After deduplication, a placeholder goes after the 16th person on page 0, or the 24th on
	 * later pages, then after every 24th person from there on. No placeholders are added when the
	 * user is both VIP and boosting. If the user is neither, the statuses alternate starting at 0,
	 * the VIP offer, on each page. With 70 people on page 0, they land after person 16 (status 0),
	 * 40 (status 1) and 64 (status 0). If only one of the two holds, every placeholder offers the
	 * other one.
	 */
	private Person[] removeDuplicatesAddPromotion(Person[] people){
		if (people == null){
			return null;
		}
		people = removeDuplicates(people);
		int promotionCount = 16;
		if (currentPage > 0){
			promotionCount = 24;
		}
		List<Person> prevPeople = new ArrayList<>();
		Person user = UserData.getInstance().getUser();
		// A null user counts as not being a VIP member.
		boolean isUserVipMember = user != null && UserData.getInstance().getUser().isVipMember();
		// The profile counts as boosted when UpdateUserFragment reports a non-null boost coin
		// usage.
		boolean isBoostUpUserProfile = UpdateUserFragment.getInstance().getBoostProfileCoinUsage() != null;
		boolean addPromotionItem = false;
		int count = 1;
		int promotionItemStatus = 0;
		for (Person person : people) {
			prevPeople.add(person);
			if (count > 0 && count % promotionCount == 0 && (!isUserVipMember || !isBoostUpUserProfile)) {
				Person promotionItem = new Person();
				promotionItem.setId(ProfileListAdapter.promotionPersonId);
				// alternate between vip and boost promotions when both apply
				if (!addPromotionItem || isUserVipMember || isBoostUpUserProfile) {
					if (!isUserVipMember) {
						promotionItem.setStatus(0);
						promotionItemStatus = 0;
					} else if (!isBoostUpUserProfile) {
						promotionItem.setStatus(1);
						promotionItemStatus = 1;
					}							
				} else {
					promotionItemStatus ^= 1;
					promotionItem.setStatus(promotionItemStatus);
				}
				prevPeople.add(promotionItem);
				addPromotionItem = true;
				count = 0;
				// After the first placeholder, the gap is always 24, even on page 0.
				promotionCount = 24;
			}
			count++;
		}
		
		Person[] retVal = new Person[prevPeople.size()];
		int index2 = 0;
		for (Person p : prevPeople){
			retVal[index2++] = p;
		}
		return retVal;
	}

	@Override
	public String onPreExecute(MainActivity mainActivity, int actionType, Object... params) throws Exception {
		if (actionType == RemoteActionTypes.MAKE_BASIC_SEARCH) {
			// The query joins the search criteria, the pagination parameters and searchType;
			// getSearchCriteria is called with nulls, so both travel flags come from the criteria.
			return StringUtil.getString(R.string.server_search_basic) + "?" + getSearchCriteria(null, null) + "&" + getPaginationUrl() + "&searchType=" + searchType;
		}
		return null;
	}

	@Override
	public void onPostExecute(MainActivity mainActivity, int actionType, RemoteResult result) throws Exception {
		if (actionType == RemoteActionTypes.MAKE_BASIC_SEARCH && result.isSuccessful()) {
			// append is chosen from the page recorded in loadData, so page 0 replaces the list and
			// later pages add to it.
			boolean append = this.currentPage > 0;
			Person[] people = JSONToModel.getInstance().toPeople(result.getJson());
			people = removeDuplicatesAddPromotion(people);
			listAdapter.storeData(people, append);
			listAdapter.notifyDataSetChanged();
			if (searchType == ProfileLoader.SEARCH_ALL) {
				// The published array is the adapter's full content, placeholders included.
				ActivityUtil.getInstance().getGlobalParams().put(GlobalParams.ALL_PEOPLE, listAdapter.getObjects());
			}
		}
	}
	
	
}
