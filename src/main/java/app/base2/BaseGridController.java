/*
 * Base for grid screens that page through records, wiring a GridView to an adapter, a
 * ScrollLoadListener, optional multi-select and pull-to-refresh. Subclasses implement loadPage.
 * The page counter gates fetchList and submitItems so cache reads and writes happen only on page
 * 0, and resetPaging returns there. The static bottomBar and the two per-orientation positions are
 * shared by every controller: applyBottomBarPadding sets the bar, saveBarPositions records its
 * spot, computeBottomBarY restores it.
 */
package app.base2;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.View;
import android.widget.GridView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseMainActivity;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.BaseModel;
import com.mobile.eris.model.ResultSet;
import com.mobile.eris.profile.BalanceTrnGridAdapter;
import com.mobile.eris.profile.CommentGridAdapter;
import com.mobile.eris.profile.MultipleAccountsAdapter;
import com.mobile.eris.profile.PeopleGridAdapter;
import com.mobile.eris.profile.PeopleGridAdapter2;
import com.mobile.eris.profile.ProfileGridAdapter;
import com.mobile.eris.profile.RelationGridAdapter;

import app.broadcast.BroadcastGridAdapter;
import app.broadcast.GroupListAdapter;
import app.broadcast.GroupMembersAdapter;
import app.broadcast.TopListAdapter;
import app.story.ContactGridAdapter;
import app.story.StoryGridAdapter;
import app.story.TaskCallback;
import app.audio.transcode.BackgroundTask;
import app.ui.ListGridAdapter;
import app.ui.ReactionGridAdapter;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.DataCacheManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseGridController {

	/**
	 * Static, so every controller shares one bar; saveBarPositions reads it and so needs
	 * applyBottomBarPadding to have run first.
	 */
	public static View bottomBar;
	public static boolean bottomBarShown;

	public int page = 0;
	public GridView gridView;
	public BaseItemAdapter adapter = null;
	public ScrollLoadListener scrollListener = null;
	public ResultSet model = null;

	/**
	 * With page 2 this yields page=2&recordCount=50; the record count is fixed at 50.
	 */
	public final String buildPageQuery() {
		return "page=" + String.valueOf(page) + "&recordCount=" + String.valueOf(50);
	}

	public abstract void loadPage(int pageIndex);

	/**
	 * Synchronized on the controller. Only while a selection already exists is the press routed to
	 * the selection manager and consumed with true; no selection, or a row tagged no-row-select,
	 * returns false.
	 */
	public final synchronized boolean handleItemLongClick(View view, int pos) {
		try {
			if (this.adapter != null) {
				SelectionManager manager = this.adapter.selectionManager;
				if (manager != null) {
					if (manager.hasSelection()) {
						Object chatAdsLayout = view.getTag(R.id.chat_ads_layout);
						if (!"no-row-select".equals(chatAdsLayout)) {
							this.adapter.selectionManager.onItemClicked(view, pos);
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			CrashReporter.instance.report(e, true);
		}
		return false;
	}

	public final void attachGrid(GridView grid) {
		try {
			grid.setAdapter(this.adapter);
			// No adapter of the app lays its rows out in two directions.
			boolean is2d = false;
			// CallbackTask's payload must be a MainActivity; otherwise the cast fails and the
			// outer catch reports it, leaving the grid with its adapter but no scroll listener.
			MainActivity act = (MainActivity) CallbackTask.getInstance().payload;
			boolean config = "com.mobile.android.eris".equals(act.getPackageName());
			ScrollLoadListener wrapper = new ScrollLoadListener(this, is2d, config);
			this.scrollListener = wrapper;
			grid.setOnScrollListener(wrapper);
			BaseItemAdapter adapter = this.adapter;
			// Selection is only enabled for adapters that don't handle long clicks themselves
			if (!(adapter instanceof ProfileGridAdapter) && !(adapter instanceof BroadcastGridAdapter)
					&& !(adapter instanceof PeopleGridAdapter2) && !(adapter instanceof CommentGridAdapter)
					&& !(adapter instanceof PeopleGridAdapter) && !(adapter instanceof GroupListAdapter)
					&& !(adapter instanceof TopListAdapter) && !(adapter instanceof RelationGridAdapter)
					&& !(adapter instanceof MultipleAccountsAdapter) && !(adapter instanceof BalanceTrnGridAdapter)
					&& !(adapter instanceof GroupMembersAdapter) && !(adapter instanceof StoryGridAdapter)
					&& !(adapter instanceof ContactGridAdapter) && !(adapter instanceof ReactionGridAdapter)
					&& (!(adapter instanceof ListGridAdapter) || ((ListGridAdapter) adapter).mode != 5)) {
				// ListGridAdapter qualifies only when its mode is not 5. The manager is attached
				// before the long-click listener, which reads adapter.selectionManager.
				adapter.selectionManager = new SelectionManager();
				BaseItemAdapter adapter2 = this.adapter;
				adapter2.selectionManager.attachTo(adapter2, this);
				grid.setOnItemLongClickListener(new GridLongClickListener(this, grid));
			}
			try {
				if (grid.getParent() != null) {
					String name = grid.getParent().getClass().getName();
					String name2 = SwipeRefreshLayout.class.getName();
					// Exact class-name comparison, so a subclass of SwipeRefreshLayout as parent
					// gets no refresh listener.
					if (name.equals(name2)) {
						SwipeRefreshLayout container = (SwipeRefreshLayout) grid.getParent();
						container.setOnRefreshListener(new RefreshListener(this, container));
					}
				}
			} catch (Exception e) {
				CrashReporter.instance.report(e, true);
			}
			this.applyBottomBarPadding(grid);
		} catch (Throwable t) {
			CrashReporter.instance.report(t, true);
		}
	}

	/**
	 * No-op hooks for subclasses; the base class ignores scroll events.
	 */
	public void onScrollStateChanged(int newState) {
	}

	public void onScrolled(int dx, int dy) {
	}

	public final void fetchList(String parentTable, String cacheType, AsyncCallback extra) {
		// Later pages skip the cache entirely; on page 0 the old model is cleared before the cache
		// manager is asked for parentTable's data.
		if (this.page != 0) {
			return;
		}
		this.model = null;
		DataCacheManager mgr = DataCacheManager.getInstance();
		TaskCallback callback = new TaskCallback(this, 11, parentTable, extra);
		mgr.fetchWrapper(parentTable, cacheType, callback);
	}

	public final void applyBottomBarPadding(GridView grid) {
		try {
			// The grid is remembered here, and attachGrid calls this method, so resetPaging can
			// later scroll it back to the top.
			this.gridView = grid;
			BaseActivity activity = ActivityStack.getTopActivity();
			if ((activity instanceof MainActivity)) {
				MainActivity mainActivity = (MainActivity) activity;
				View childView = mainActivity.findViewById(R.id.main_bottom_bar);
				int childHeight = 0;
				if (childView != null) {
					int visibility = childView.getVisibility();
					if (visibility == View.VISIBLE) {
						childHeight = childView.getHeight();
					}
				}
				if (childHeight > 0) {
					// Bottom padding equal to the bar height, with clipping off, lets the last
					// rows scroll clear of the bar.
					grid.setPadding(0, 0, 0, childHeight);
					grid.setClipToPadding(false);
				}
				BaseMainActivity.resetAppBarScroll();
				// The static bar is looked up again and forced visible even when no padding was
				// applied, then moved to the position from computeBottomBarY if positive.
				bottomBar = mainActivity.findViewById(R.id.main_bottom_bar);
				bottomBar.setVisibility(View.VISIBLE);
				float childYAfter = computeBottomBarY(BaseGridController.bottomBar);
				if (childYAfter > 0) {
					BaseGridController.bottomBar.setY(childYAfter);
				}
			}
			grid.setNestedScrollingEnabled(true);
		} catch (Throwable t) {
			CrashReporter.instance.report(t, true);
		}
	}

	/**
	 * Returns to page 0, scrolls to the top and clears the scroll listener's pending-load flag and
	 * page count.
	 */
	public final void resetPaging() {
		this.page = 0;
		GridView grid = this.gridView;
		if (grid != null) {
			grid.setSelection(0);
		}
		ScrollLoadListener listener = this.scrollListener;
		if (listener != null) {
			listener.needsLoad = false;
			listener.pageCount = 0;
		}
	}

	public final void submitItems(BaseModel[] items, String parentTable, String cacheType) {
		if (this.page != 0) {
			return;
		}
		try {
			ResultSet rs = new ResultSet(0);
			this.model = rs;
			rs.setFromObjects(items);
			DataCacheManager mgr = DataCacheManager.getInstance();
			mgr.saveWrapper(rs, parentTable, cacheType);
			DataCacheManager db = DataCacheManager.getInstance();
			try {
				// The executor is created lazily on the shared cache manager; being
				// single-threaded, tasks submitted here run one at a time in submission order.
				if ((ExecutorService) db.executor == null) {
					db.executor = Executors.newSingleThreadExecutor();
				}
				((ExecutorService) db.executor).submit(new BackgroundTask(db, items, 4));
			} catch (Exception e) {
				CrashReporter.instance.report(e, true);
			}
		} catch (Exception e) {
			CrashReporter.instance.report(e, true);
		}
	}

	/**
	 * A bar exactly at screen height or width takes the stored Y for the current orientation when
	 * positive, else screen height minus toolbar and bar heights, e.g. 1920 - 168 - 147 = 1605 in
	 * portrait. Any other Y is returned unchanged.
	 */
	public static float computeBottomBarY(View bottomBar) {
		Context context = bottomBar.getContext();
		Point size = AppUtils.getScreenSize(context);
		float childY = bottomBar.getY();
		boolean isDefaultPosition = childY == size.y || childY == size.x;
		if (isDefaultPosition) {
			Context viewContext = bottomBar.getContext();
			Resources viewResources = viewContext.getResources();
			Configuration viewConfig = viewResources.getConfiguration();
			int viewOrientation = viewConfig.orientation;
			boolean isPortrait = viewOrientation == Configuration.ORIENTATION_PORTRAIT;
			float storedY;
			if (isPortrait) {
				storedY = portraitBottomBarY;
			} else {
				storedY = landscapeBottomBarY;
			}
			float resultY = 0;
			if (storedY > resultY) {
				resultY = storedY;
			} else {
				MainActivity activity = (MainActivity) CallbackTask.getInstance().payload;
				View toolbarView = activity.findViewById(R.id.main_toolbar);
				int toolbarHeight = toolbarView.getMeasuredHeight();
				int screenHeight = isPortrait ? size.y : size.x;
				resultY = (float)(screenHeight - toolbarHeight - bottomBar.getMeasuredHeight());
			}
			return resultY;
		}
		return bottomBar.getY();
	}

	/** Remembers the bar's position per orientation once it has moved off the screen edge. */
	public static void saveBarPositions() {
		View barView = BaseGridController.bottomBar;
		Context barContext = barView.getContext();
		Point size = AppUtils.getScreenSize(barContext);
		float barY = BaseGridController.bottomBar.getY();
		boolean isDefaultPosition = barY == size.y || barY == size.x;
		if (!isDefaultPosition) {
			int orientation = BaseGridController.bottomBar.getContext().getResources().getConfiguration().orientation;
			// 1 is Configuration.ORIENTATION_PORTRAIT; each orientation's Y is recorded only while
			// its stored value is still zero or less, so the first position seen sticks.
			if (orientation == 1) {
				if (portraitBottomBarY <= 0) {
					BaseGridController.portraitBottomBarY = BaseGridController.bottomBar.getY();
				}
			} else if (landscapeBottomBarY <= 0) {
				BaseGridController.landscapeBottomBarY = BaseGridController.bottomBar.getY();
			}
		}
	}

	/**
	 * Both start at 0, meaning not yet recorded, which makes computeBottomBarY fall back to the
	 * computed position.
	 */
	public static float portraitBottomBarY;
	public static float landscapeBottomBarY;
}
