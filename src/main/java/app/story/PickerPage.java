/*
 * A grid controller that serves a contact picker, a matches grid and a paged balance-transaction
 * list, depending on which show or inflate method sets it up. Each setup installs an adapter and
 * an item-click listener, then hands the grid to attachGrid. The host and activity fields hold
 * different types on each screen, so a screen's casts hold only after that screen's own setup. For
 * the transaction list, loadPage sends request 120, onPreExecute builds the URL from the
 * transaction type kept in activity, and onPostExecute parses the returned data into Transaction
 * items.
 */
package app.story;

import app.ui.ItemClickListener;
import app.ui.PhotoCompressor;
import app.ui.TaskCallback;
import app.broadcast.MatchesAdapter;
import app.base2.BaseGridController;
import app.base2.SessionState;
import app.chat.request.ResponseHandler;
import app.storage.ImageLoader;
import app.util.VersusSession;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.DataCacheManager;
import app.util.ViewHelper;

import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BalanceTrnActivity;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.MatchesActivity;
import com.mobile.eris.model.MatchEntry;
import com.mobile.eris.model.MatchList;
import com.mobile.eris.model.ServerResponse;
import com.mobile.eris.model.Transaction;
import com.mobile.eris.profile.BalanceTrnGridAdapter;
import com.mobile.eris.profile.ProfileItemClickListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PickerPage extends BaseGridController implements ResponseHandler {
	/**
	 * Listener or activity this page reports to
	 */
	public Object host;

	public final int mode;
	/**
	 * Static, so it holds the page that most recently opened a relation list, shared across all
	 * instances.
	 */
	public static DelegatingCallback pendingCallback;

	/**
	 * Owning activity, or the transaction type on the balance page
	 */
	public Object activity;

	/**
	 * Modes 0 and 1 make loadPage do nothing, so a page that should load transactions needs
	 * another mode.
	 */
	public PickerPage(int mode) {
		this.mode = mode;
	}

	/**
	 * Constructor
	 */
	public PickerPage(BaseActivity activ) {
		mode = 0;
		activity = activ;
	}

	private void retry(int pos) {
	}

	private void refresh(int pos) {
	}

	@Override
	public void loadPage(int index) {
		// For other modes the index is stored in page before the request is sent; onPostExecute
		// later reads it to decide how items are merged.
		switch (mode) {
		case 0:
		case 1:
			return;
		default:
			page = index;
			((ImageLoader) MainActivity.services.context).runRequest(this, 120, true);
			return;
		}
	}

	public View inflateContactPicker(ItemSelectListener listener) {
		// activity must already hold a BaseActivity, as set by the BaseActivity constructor.
		host = listener;

		Integer valueOf = R.layout.story_definition_contacts_view;
		BaseActivity baseActivity = (BaseActivity) activity;
		View inflate = baseActivity.getViewFromLayout(valueOf, null);

		final GridView gridview = (GridView) inflate.findViewById(R.id.contact_list_grid);

		// The adapter starts with no items and is filled later by the cache fetch below.
		adapter = new ContactGridAdapter(baseActivity, null);

		gridview.setOnItemClickListener(new ItemClickListener(this, 3));
		attachGrid(gridview);

		final PhotoCompressor compressor = new PhotoCompressor();
		compressor.destFile = new ImageLoader(this, 18);
		compressor.height = 1;

		DataCacheManager.getInstance().fetchWrapper("msglist", String.valueOf(2), new TaskCallback(compressor, 2, 0));
		
		View fl = inflate.findViewById(R.id.contact_list_from_followers_layout);
		// The friends layout uses mode 0 and the followers layout mode 1, which
		// FilterClickListener maps to true and false.
		inflate.findViewById(R.id.contact_list_from_friends_layout).setOnClickListener(new FilterClickListener(this, 0));
		fl.setOnClickListener(new FilterClickListener(this, 1));

		return inflate;
	}

	public static void loadFiltered(PickerPage _this, boolean filter) {
		// The relation type passed on is 0 for friends and 2 for followers.
		final int type = filter ? 0 : 2;

		try {
			// The count stays 0 when the account has no counts or the chosen count is null; for
			// example, a friend count of 12 passes 12 when filter is true.
			int oppIDs = 0;
			final SessionState session = SessionState.instance;
			final boolean isValued = session.account.getCounts() != null;

			if (isValued) {
				if (filter) {
					if (session.account.getCounts().getFriendCount() != null) {
						oppIDs = session.account.getCounts().getFriendCount();
					}
				} else {
					if (session.account.getCounts().getFollowerCount() != null) {
						oppIDs = session.account.getCounts().getFollowerCount();
					}
				}
			}

			// Stored with kind 0, which takes DelegatingCallback's default branches, before the
			// relation list is opened.
			pendingCallback = new DelegatingCallback(_this, 0);
			ViewHelper.openRelationList((BaseActivity) _this.activity, session.account, "S", type, oppIDs);

		} catch (Exception ex) {
			CrashReporter.instance.reportSafely(ex, true);
		}
	}

	@Override
	public void onPostExecute(MainActivity activity, int requestCode, ServerResponse result) throws JSONException {
		if (requestCode == 120) {
			if (result.isSuccessful()) {
				boolean replaceOld = false;
				// The flag handed to setItems is false for page 0 and true for any later page.
				if (page > 0) {
					replaceOld = true;
				}

				JSONObject jObj = result.getJson();
				Transaction collection[] = null; 
				
				// A missing or null "data" leaves collection null; a non-empty array gives one
				// Transaction per element and an empty array leaves it null; an empty non-array
				// value gives a single null element; any other value is cast to JSONObject and
				// parsed as one item.
				if (!jObj.isNull("data")) {
				Object obj = jObj.get("data");
				if (obj instanceof JSONArray) {
					JSONArray array = (JSONArray) obj;
					if (array != null && array.length() > 0) {
						collection = new Transaction[array.length()];
						for (int i = 0; i < array.length(); i++) {
							collection[i] = app.security.AppUtils.parseTransaction(array.getJSONObject(i));
						}
					}
				} else {
					if (AppUtils.isEmptyValue(obj)) {
						collection = new Transaction[] { null };
					} else {
						collection = new Transaction[] { app.security.AppUtils.parseTransaction((JSONObject) obj) };
					}
				}
				}
				// Only successful responses reach this point, so a failed request leaves the
				// adapter's items unchanged.
				adapter.setItems(collection, replaceOld);
				adapter.notifyDataSetChanged();
			}
		}
	}	

	@Override
	public String onPreExecute(MainActivity activity, int requestCode, Object... props) {
		String url = null;
		// Any other request code yields a null URL.
		if (requestCode == 120) {
			StringBuilder sb = new StringBuilder();
			androidx.datastore.preferences.protobuf.a_2.x(R.string.server_balance_listtransactions, new Object[] {}, sb, "?ttype=");
			// activity must hold the ttype String stored by showBalanceTransactions; the type is
			// appended after "?ttype=", followed by "&" and the paging query.
			sb.append((String) this.activity).append("&");
			sb.append(buildPageQuery());
			url = sb.toString();
		}
		return url;
	}

	public void showMatches(MatchesActivity activ) {

		activity = activ;
		// host is taken from the shared CallbackTask payload and must be a MainActivity.
		host = (MainActivity) CallbackTask.getInstance().payload;
		GridView gridview = (GridView) ((MatchesActivity) activity).findViewById(R.id.matches_grid_view);

		MatchEntry matchEntrys[] = null;
		MatchList matches = DataCacheManager.getInstance().getMatches();

		// Every entry is marked seen, saved back to the cache and pushed to the main activity;
		// with no matches, matchEntrys stays null and the adapter receives null.
		if (matches != null && matches.getEntries() != null) {
			matchEntrys = new MatchEntry[matches.getEntries().size()];

			for (int i = 0; i < matches.getEntries().size(); i++) {
				matchEntrys[i] = (MatchEntry) matches.getEntries().get(i);
				((MatchEntry) matches.getEntries().get(i)).setSeen(true);
			}
			DataCacheManager.getInstance().saveMatches(matches);
			((MainActivity) host).updateMatches(null, matches);

		}

		MatchesActivity matchesActivity = (MatchesActivity) activity;
		MatchesAdapter matchesAdapter = new MatchesAdapter(matchEntrys);
		matchesAdapter.activity = matchesActivity;
		new ArrayList<>();
		new ArrayList<>();
		VersusSession services = MainActivity.services;
		adapter = matchesAdapter;

		gridview.setOnItemClickListener(new ItemClickListener(this, 7));
		attachGrid(gridview);
	}

	public View showBalanceTransactions(String ttype) {

		activity = ttype;

		int itemID = R.layout.balance_trn_grid_view;
		// host must already be a BalanceTrnActivity when this is called.
		View view = ((BalanceTrnActivity) host).getViewFromLayout(itemID, null);

		view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		GridView gridview = (GridView) view.findViewById(R.id.balance_trn_grid_view);

		adapter = new BalanceTrnGridAdapter(null);
		gridview.setOnItemClickListener(new ProfileItemClickListener(this, 0));
		attachGrid(gridview);
		// This starts the first request only when the page was built with a mode other than 0 or
		// 1.
		loadPage(0);

		return view;
	}
}
