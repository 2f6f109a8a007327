/*
 * Runs the people or story search for one grid and shapes the server reply before it reaches a
 * ProfileGridAdapter. loadPage stores the page and starts request 0 through the shared image
 * loader. onPreExecute then builds the search URL from session settings, and onPostExecute parses
 * the reply and routes it by searchType. Types 4 and 5 are parsed as stories, and type 5 skips the
 * grid and opens the story viewer directly. Profile replies lose duplicates on later pages and get
 * promotion placeholders inserted. Story groups pass to the story screen through the session's
 * shared map under fixed keys.
 */
package com.mobile.eris.profile;

import android.content.Intent;
import android.widget.GridView;

import app.base2.ActivityStack;
import app.base2.BaseGridController;
import app.base2.SessionState;
import app.chat.request.ResponseHandler;
import app.storage.ImageLoader;
import app.story.StoryCache;
import app.story.StoryGroup;
import app.story.StoryPagerAdapter;
import app.util.AppGlobals.AppSession;
import app.util.AppUtils;
import app.util.AppGlobals.ErrorLogger;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.StoryActivity;
import com.mobile.eris.model.BaseModel;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.BookingSummary;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.ServerResponse;
import com.mobile.eris.model.Settings2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs a profile search and shows the results in a grid.
 */
public final class ProfileSearchTask extends BaseGridController implements ResponseHandler {
	/**
	 * Key under which type-5 story results are submitted.
	 */
	public String listName;
	/**
	 * Chooses the parser and the grid handling in onPostExecute, and is sent as the searchType
	 * query parameter.
	 */
	public int searchType;
	public static ProfileSearchTask instance;
	
	// Internal story data
	public boolean storiesOpened;
	/**
	 * Story groups built by the last open; on a reload without usable stories, these groups are
	 * shared again.
	 */
	public CopyOnWriteArrayList<StoryGroup> storyList;
	
	public ProfileSearchTask() {
		
	}
	
	/**
	 * Builds the grid adapter with no items and 6 dp of spacing, wires item clicks, and then
	 * attaches the grid; the session's activity must be a MainActivity.
	 */
	public ProfileSearchTask(GridView viewGroup, int type) {
		listName = "videoShorts";
		searchType = type;
		MainActivity activity = (MainActivity) AppSession.getInstance().activity;
		
		// initialize with default adapter
		ProfileGridAdapter gridAdapter = new ProfileGridAdapter(null, activity);
		gridAdapter.lastConvertView = null;
		gridAdapter.spacing = 0;
		// set spacing between grid of items
		gridAdapter.spacing = AppUtils.dpToPx(activity, 6);
		adapter = gridAdapter;
		// open the clicked item
		viewGroup.setOnItemClickListener(new ItemClickHandler(this, activity, 1));
		
		attachGrid(viewGroup);
	}
	
	/**
	 * Wraps each story in its own group, owned by a BookingSummary made from the story's address,
	 * so n stories yield n single-story groups in the same order; every element must be an Order.
	 */
	public static CopyOnWriteArrayList buildStoryGroups(Object[] stories) {
		CopyOnWriteArrayList<StoryGroup> groups = new CopyOnWriteArrayList<>();
		for (int i = 0, size = stories.length; i < size; i++) {
			Order story = (Order) stories[i];
			// touch the story cache singleton
			StoryCache.getInstance();
			Booking owner = story.getAddress().toBooking();
			StoryGroup group = new StoryGroup();
			group.group = new BookingSummary(owner);
			
			group.stories = new CopyOnWriteArrayList<>();
			group.stories.add(story);
			groups.add(group);
		}
		
		return groups;
	}
	
	/**
	 * Builds the search parameters from session settings; on any exception it reports the error
	 * and returns null.
	 */
	public static String buildSearchQuery() {
		try {
			String combinedQuery;

			// setup initial settings if not done already
			if (SessionState.DEFAULT.account.getConfig() == null) {
				if (SessionState.DEFAULT.location == null) {
					SessionState.DEFAULT.location = new Settings2();
				}
				SessionState.DEFAULT.account.setConfig(SessionState.DEFAULT.location);
			}

			Settings2 settings = null;

			// An active session takes its filters from the session location; otherwise the account
			// config supplies them.
			if (SessionState.DEFAULT.isActive) {
				if (SessionState.DEFAULT.location == null) {
					SessionState.DEFAULT.location = new Settings2();
				}

				settings = SessionState.DEFAULT.location;

			} else {
				settings = SessionState.DEFAULT.account.getConfig();
			}

			// Only sex and distance come from the account; every other filter comes from the
			// chosen settings.
			combinedQuery = "sex=" + SessionState.DEFAULT.account.getConfig().getCode()
					+ "&hasPhoto=" + settings.getEnabled()
					+ "&distance=" + SessionState.DEFAULT.account.getTotal()
					+ "&hasVideo=" + settings.getVisible()
					+ "&showOnlyNew=" + settings.getActive();

			// An ampersand in the free-text fields becomes "^" so that it cannot split the query,
			// and a null text is sent as "null".
			combinedQuery += "&showDeletedProfiles=" + settings.getLocked()
					+ "&cityCode=" + settings.getCursor()
					+ "&countryCode=" + settings.getPageId()
					+ "&keyword=" + String.valueOf(settings.getTitle()).replace("&", "^")
					+ "&uid=" + settings.getToken()
					+ "&onlineStatus=" + settings.getOrder()
					+ "&relationShipStatus=" + settings.getLocale()
					+ "&orientation=" + settings.getRegion()
					+ "&viewType=" + settings.getMode()
					+ "&ageFrom=" + settings.getPriority()
					+ "&ageTo=" + settings.getLimit()
					+ "&weightFrom=" + settings.getColumn()
					+ "&weightTo=" + settings.getRow()
					+ "&heightFrom=" + settings.getWidth()
					+ "&heightTo=" + settings.getHeight()
					+ "&locId=" + settings.getExpiresAt()
					+ "&region=" + String.valueOf(settings.getSubtitle()).replace("&", "^")
					+ "&locationText=" + String.valueOf(settings.getDescription()).replace("&", "^")
					+ "&lastLoginDays=" + settings.getRetries()
					+ "&lastLoginLimit=" + settings.getOffset();

			return combinedQuery;

		} catch (Exception e) {
			ErrorLogger.instance.reportSafely(e, true);
		}

		return null;
	}

	/**
	 * Storing the page before the request lets onPostExecute decide whether to append results and
	 * where to place promotions; the third argument is true for every page after the first.
	 */
	@Override
	public void loadPage(int pageNumber) {
		// set the current page number
		page = pageNumber;
		final MainActivity activity = (MainActivity) AppSession.getInstance().activity;

		// run the search request
		((ImageLoader) MainActivity.components.imageLoader).execute(this, 0, page > 0);
	}
	
	/**
	 * Opens the story screen for the given stories at index i, or, when not reloading and already
	 * open, swaps updated stories into the shared groups.
	 */
	public void openStories(Order[] stories, int i, boolean reload) {
		// An empty array or an out-of-range index stops here unless this is a reload with groups
		// kept from before, in which case those groups are shared again.
		if (stories == null || stories.length == 0 || i < 0 || i >= stories.length) {
			// nothing to show
			if (!reload) {
				return;
			}
			if (storyList == null || storyList.size() == 0) {
				return;
			}
		}
		
		// refresh already opened story groups with the updated stories
		if (!reload && storiesOpened && stories != null) {
			// This local list shadows the field and is read from the session map, where the last
			// open stored it.
			CopyOnWriteArrayList<StoryGroup> storyList = 
					(CopyOnWriteArrayList<StoryGroup>) ((HashMap) AppSession.getInstance()
					.sharedData).get("STORY_PE0PLE");

			if (storyList != null) {
				for (final StoryGroup storyGroup : storyList) {
					for (Order story : stories) {
						// A story updates only the group whose owner booking id equals the story's
						// item id.
						if (!storyGroup.group.getBookingId().equals(
								story.getItemId())) {

							continue;
						}
						
						if (storyGroup.stories != null) {
							// Indexes are collected first and replaced afterwards; removing and
							// then inserting at the same index keeps each story's position in its
							// group.
							HashMap<Integer, Order> replaceMap = new HashMap<>(); 
							Iterator<Order> iterator = storyGroup.stories.iterator();
							
							for (int index = 0; iterator.hasNext(); index++) {
								Order storyItem = iterator.next();
								if (storyItem.getUserId().equals(story.getUserId())) {
									replaceMap.put(index, story);
								}

							}
							
							for (Integer key : replaceMap.keySet()) {
								int index = key;
								storyGroup.stories.remove(index);
								
								storyGroup.stories.add(index, replaceMap.get(key));
							}
							replaceMap.clear();
						}
					}
				}
			}
		}
		
		// A new screen opens only on reload or the first time; any earlier StoryActivity is
		// finished first, so only one is left.
		if (reload || !storiesOpened) {
			storiesOpened = true;

			// close an already open story activity
			BaseActivity storyActivity = ActivityStack.findActivityByClass(StoryActivity.class);
			if (storyActivity != null) {
				storyActivity.finish();
			}

			BaseActivity mActivity = ActivityStack.getTopActivity();
			// initialize story instance
			Intent iStory = new Intent(mActivity,
					StoryActivity.class);

			// The next line also stores i in the session as the starting person index.
			iStory.putExtra("source",
				String.valueOf(5));

			// STORY_PERSON_INDEX will contain the original index in the story list
			((HashMap) AppSession.getInstance().sharedData).put(
					"STORY_PERSON_INDEX", i);
			
			// When stories are given, the field is rebuilt from them before the bound check; the
			// image preloaded is always the first story of the first group, not the story at i.
			if (stories != null && i < (storyList = buildStoryGroups(stories)).size()) {
				// preload the first story of the first group
				StoryPagerAdapter.preloadImage(mActivity,
					storyList.get(0).stories.get(0));
			}
			// push story data to session to fetching by story activity later
			((HashMap) AppSession.getInstance().sharedData).put(
					"STORY_PE0PLE", storyList);
			
			// The screen starts from the current top activity after the groups are stored in the
			// session map.
			mActivity.startActivity(iStory);
		}
	}

	@Override
	public void onPostExecute(MainActivity activity, int order, ServerResponse jsonResponse) throws org.json.JSONException {
		// Only request 0 is handled, and a failed response leaves the grid unchanged.
		if (order == 0) {
			// parse response data to an array of objects
			if (!jsonResponse.isSuccess()) {
				// return immediately execution on failure
				return;
			}

			// Pages after the first append to the adapter, and page 0 replaces its items.
			final boolean override = page > 0;
			BaseModel[] items = null;

			if (searchType != 4 && searchType != 5) {
				items = app.security.AppUtils.parseProfiles(jsonResponse.getData());

			} else {
				items = app.security.AppUtils.parseStories(jsonResponse.getData());
				storyList = null;

				// Type-5 results are submitted and opened in the story screen at index 0, and the
				// grid is not updated.
				if (searchType == 5) {
					submitItems(items, listName, String.valueOf(searchType));
					// Open the stories immediately
					openStories((Order[]) items, 0, false);
					
					// and do not display them in the grid
					return;
				}
			}

			// The scroll offset counts 50 per earlier page plus this page's items; for example,
			// page 2 with 30 items gives 130.
			int offset = page * 50;
			offset += items == null ? 0 : items.length;

			// set the scroll offset on demand
			if (scrollListener != null) {
				scrollListener.scrollOffset = offset;
			}

			// Type 4 story results go to the grid unchanged; all other types get duplicate removal
			// and promotion entries.
			if (searchType != 4) {
				Booking[] users = (Booking[]) items;

				if (users != null && users.length > 0) {
					// On later pages, any profile whose booking id is already in the grid is
					// dropped; promotion entries with id -1 are left out of the comparison.
					if (adapter.items != null && page > 0) {
						ArrayList<Booking> currentBookings = new ArrayList<>();
						for (Object item : users) {
							currentBookings.add((Booking) item);
						}

						ArrayList<Object> idList = new ArrayList<>();
						for (int i = 0; i < adapter.items.length; i++) {
							Booking existing = (Booking) adapter.getItem(i);
							if (!Long.valueOf(-1L).equals(
									existing.getBookingId())) {

								idList.add(existing.getBookingId());
							}
						}

						if (idList.size() > 0) {
							Iterator<Booking> duplicateIterator = currentBookings.iterator();
							while (duplicateIterator.hasNext()) {
								// Do not show duplicate results to the user
								if (idList.contains(duplicateIterator.next().getBookingId())) {
									duplicateIterator.remove();
								}
							}
						}

						users = new Booking[currentBookings.size()];
						Iterator<Booking> iterator = currentBookings.iterator();

						// move bookings to items to get accurate ads position
						for (int i = 0; iterator.hasNext(); i++) {
							Booking booking = iterator.next();
							users[i] = booking;
						}
					}

					// Promotion entries follow the first 16 profiles on the first page, then every 24
					int startPosition = page > 0 ? 24 : 16;
					// The counter starts at 1 and is checked after each profile is added. On page
					// 0 the first promotion follows profile 16, and the counter then resets, so
					// the next comes 24 profiles later, after profile 40; later pages start at 24.
					int adsFrequency = startPosition;
					int sayaCoins = 1;
					boolean sponsoredLayout = false;
					boolean adsNotInserted = true;
					int rankRespected = 0;

					// When both the account gift flag and a boost usage are present, no promotion
					// is inserted.
					final boolean hasSayaCoin = SessionState.DEFAULT.account != null &&
								SessionState.DEFAULT.account.isGift();
					final boolean isBoosted = UpdateUserFragment.getInstance().getBoostProfileCoinUsage() != null;

					ArrayList<Booking> bookings = new ArrayList<>();
					for (int i = 0; i < users.length; i++) {
						bookings.add(users[i]);
						sponsoredLayout = sayaCoins > 0 && sayaCoins % adsFrequency == 0 &&
								(!hasSayaCoin || !isBoosted);

						if (sponsoredLayout) {
							// booking id -1 marks a promotion entry
							Booking bookingAds = new Booking();
							bookingAds.setBookingId(-1L);

							// Show available promotions depending on sponsored layout position
							if (!adsNotInserted && !hasSayaCoin && !isBoosted) {
								// Once a first promotion has been placed, an account with neither
								// flag alternates between VIP (0) and boost (1) from then on.
								rankRespected ^= 1;
								bookingAds.setRank(rankRespected);

							} else if (!hasSayaCoin) {
								// The first promotion offers VIP when the account lacks the gift
								// flag, and an account that has the gift flag but no boost always
								// gets the boost offer.
								rankRespected = 0;
								bookingAds.setRank(rankRespected);

							} else if (!isBoosted) {
								rankRespected = 1;
								bookingAds.setRank(rankRespected);
							}

							// After any promotion the spacing becomes 24 and the counter restarts,
							// so the increment below brings it back to 1.
							adsFrequency = 24;
							sayaCoins = 0; // Reset saya coin offset
							adsNotInserted = false;
							bookings.add(bookingAds);
						}

						sayaCoins++;
					}

					users = new Booking[bookings.size()];
					Iterator<Booking> bookingIterator = bookings.iterator();

					for (int i = 0; bookingIterator.hasNext(); i++) {
						Booking booking = bookingIterator.next();
						users[i] = booking;
					}
				} else {
					// A reply with no profiles, or one where every profile was a duplicate before
					// expansion, becomes null items for the adapter.
					users = null;
				}

				items = users;
			}

			// notify the user by setting with current items
			adapter.populate(items, override);
			adapter.notifyDataSetChanged();

			// Type 0 results are also stored in the session map under ALL_PEOPLE, including the
			// promotion entries.
			if (searchType == 0) {
				((HashMap) AppSession.getInstance().sharedData).put(
								"ALL_PEOPLE", adapter.items);
			}

			submitItems(items, "personlist",
					String.valueOf(searchType));
		}
	}

	@Override
	public String onPreExecute(MainActivity activity, int order, Object... params) {
		if (order == 0) {
			// The URL is the basic search resource followed by the filter parameters, the paging
			// parameters and searchType.
			String query = AppUtils.getString(R.string.server_search_basic)
					+ "?";

			// add service details to query string
			query += buildSearchQuery() + "&" + buildPageQuery();
			// add listType extra parameter to this
			query += "&searchType=" + searchType;

			return query;
		}

		return null;
	}
}
