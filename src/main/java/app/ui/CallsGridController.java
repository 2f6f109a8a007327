/*
 * Keeps the cached call list and the calls menu in step. The static helpers either mark a call
 * read or add a new entry built from a booking. They save through the DataCacheManager singleton
 * and refresh the calls menu item on the MainActivity held as the CallbackTask payload.
 * showCallsGrid marks every cached entry read, saves the list, builds an adapter over an array of
 * the entries and shows the grid. The static helpers report any exception to CrashReporter and do
 * not rethrow it.
 */
package app.ui;

import android.widget.GridView;

import com.google.android.gms.common.util.CollectionUtils;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseMainActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.CallEntry;
import com.mobile.eris.model.CallList;

import app.base2.ActivityStack;
import app.base2.BaseGridController;
import app.dialogs.NotificationCounter;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.DataCacheManager;
import app.util.DateUtils;

public final class CallsGridController extends BaseGridController {

	/**
	 * Returns silently for a null id or an empty list. Every entry whose call id matches gets
	 * status 'R' and read set, so duplicate ids are all updated.
	 */
	public final static void markCallRead(Long callId) {
		try {
			if(callId	==	null)return;
			
			DataCacheManager dcm = DataCacheManager.getInstance();
			CallList calls = dcm.getCalls();

			if (calls != null && calls.getItems() != null && calls.getItems().size() > 0) {
				boolean flag = false;
				for (Object item : calls.getItems()) {
					CallEntry entry = (CallEntry) item;
					if (callId.equals(entry.getCallId())) {
						entry.setStatus('R');
						entry.setRead(true);
						flag = true;
					}
				}

				// Saving and the menu refresh happen only if at least one entry matched, so an
				// unknown id causes no write.
				if (flag) {
					dcm.saveCalls(calls);
					CallbackTask cb = CallbackTask.getInstance();
					((MainActivity) cb.payload).updateCallsMenuItem(null, calls);
				}
			}
		} catch (Exception e) {
			CrashReporter.instance.reportSafely(e, true);
		}
	}

	/**
	 * Returns the call id read from the entry after it has been passed to addCall. Returns null
	 * when booking is null or when any step throws.
	 */
	public final static Long createCallEntry(Booking booking, char status, boolean flag) {
		try {
			CallEntry entry = new CallEntry(0);

			if (booking != null) {
				entry.setAge(booking.getAge());
				entry.setName(booking.getName());
				entry.setOwnerId(booking.getOwnerId());
				entry.setBookingId(booking.getBookingId());
				entry.setSubtitle(booking.getSubtitle());
				entry.setRegion(booking.getRegion());
				entry.setVisible(booking.isVisible());
				entry.setParentId(booking.getParentId());
				entry.setStatus(status);
				entry.setTimestamp(DateUtils.currentTimestamp().getTime());
				entry.setUrl(booking.getUrl());
				// A true flag gives type 'V'; false gives 'A'.
				entry.setType(flag ? 'V' : 'A');
				entry.setUniqueId(DateUtils.generateUniqueId());
				// Only status 'M' leaves the new entry unread; for example, status 'R' gives read
				// true.
				entry.setRead(status != 'M');

				CallList calls = DataCacheManager.getInstance().addCall(entry);
				CallbackTask cb = CallbackTask.getInstance();
				((MainActivity) cb.payload).updateCallsMenuItem(null, calls);

				return entry.getCallId();
			}
		} catch (Exception e) {
			CrashReporter.instance.reportSafely(e, true);
		}

		return null;
	}

	@Override
	public final void loadPage(int page) {
		this.page = page;
	}

	public final void showCallsGrid() {
		CallbackTask task = CallbackTask.getInstance();
		BaseMainActivity activity = (MainActivity) task.payload;

		// The grid comes from the top activity on the stack, while the adapter and the content
		// display use the payload activity.
		GridView grid = (GridView) ActivityStack.getTopActivity().getViewFromLayout(R.layout.calls_grid_view, R.id.calls_grid_view);

		CallList calls = DataCacheManager.getInstance().getCalls();
		CallEntry[] entries = null;

		// For a null or empty list, entries stays null, the adapter gets null and nothing is
		// saved.
		if (calls != null && !CollectionUtils.isEmpty(calls.getItems())) {
			entries = new CallEntry[calls.getItems().size()];

			for (int i = 0; i < calls.getItems().size(); i++) {
				entries[i] = (CallEntry) calls.getItems().get(i);
				// Opening the grid counts as reading every call, which is why the list is saved
				// and the menu refreshed afterwards.
				entries[i].setRead(true);
			}

			DataCacheManager.getInstance().saveCalls(calls);
			activity.updateCallsMenuItem(null, calls);
		}

		adapter = new CallsGridAdapter(entries);
		adapter.activity = activity;
		adapter.inflater = activity.getLayoutInflater();
		grid.setOnItemClickListener(new ItemClickHandler(this, activity, 0));
		activity.showContent(grid, R.string.left_menu_calls);

		// The string round-trip just yields 50L, so the calls counter is decreased by 50.
		NotificationCounter.decrementCount("TYPE_CALLS", Long.parseLong(String.valueOf(50)));
		// The page counter is reset only after the grid is attached.
		attachGrid(grid); page = 0;
	}
}
