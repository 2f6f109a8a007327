/*
 * Drives the story views, choosing behaviour by mode: 1 builds the grid layout, 2 a single-row
 * layout, 3 the visitor list of one post, and 4 the timed-post row on the main page. Each builder
 * sets mode and the ids that onPreExecute turns into a query. loadPage then sends action 126 or
 * 123 through the shared requester, and onPostExecute parses the reply into the grid adapter.
 * Action 128 removes one viewer and lowers the tab counts held in VisitorTabs. markPostedStateAll
 * scans incoming stories and records in preferences whether the signed-in account has posted one.
 */
package app.story;

import app.base2.ActivityStack;
import app.base2.BaseGridController;
import app.base2.PrefsManager;
import app.base2.SessionState;
import app.base2.StoryPrefs;
import app.call.ActionClickListener;
import app.call.ClickDispatcher;
import app.call.ResultCallback;
import app.chat.image.ImageLoadListener;
import app.chat.request.ResponseHandler;
import app.ui.InputWatcher;
import app.ui.ItemClickListener;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.ViewHelper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.tabs.TabLayout;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ImageLoader;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.activity.StoryActivity;
import com.mobile.eris.custom.ImageModel;
import com.mobile.eris.custom.circleprogress.CircleProgressView;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.BookingSummary;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.OrderItem2;
import com.mobile.eris.model.ServerResponse;
import com.mobile.eris.profile.OtherProfilePage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StoryController extends BaseGridController implements ResponseHandler {
    /**
     * Host activity; it is checked for StoryActivity before comments are sent or viewers are
     * removed.
     */
    public final BaseActivity activity;
    /**
     * Its history list is pruned by handleStoryDeleted; when it is null, that step is skipped.
     */
    public Booking storyData;
    /**
     * createVisitorView cancels this timer if one is set.
     */
    public Timer refreshTimer;
    /**
     * Once true, this flag and hasPosted stop markPostedState from writing the same preference
     * again. markPostedStateAll seeds both from stored preferences.
     */
    public boolean hasActivePosted;
    public boolean hasPosted;
    public final MainActivity mainActivity;
    /**
     * Mode 3 makes loadPage send action 126 and every other mode sends 123; handleStoryDeleted
     * acts only in modes 1, 2 and 4.
     */
    public int mode;
    /**
     * Sent as the profileId parameter of the action 123 query.
     */
    public Long profileId;
    /**
     * Post whose viewers action 126 loads; createVisitorView sets it from the Order's user id.
     */
    public Long storyPostId;
    public Order[] storyPosts;
    public int timedPostIndex;
    /**
     * Set by createVisitorView; action 128 results are ignored while it is null.
     */
    public VisitorTabs tabs;
    /**
     * Optional filter appended as viewerName to the action 126 query. It is reset to null on each
     * tab change and each new visitor view.
     */
    public String viewerSearch;
    /**
     * Sent as the type parameter of action 126. Tabs 0, 1 and 2 map to types 0, 2 and 1.
     */
    public int viewType;

    /**
     * The main activity is read from the CallbackTask singleton's payload, so that payload must
     * already hold a MainActivity or the cast fails.
     */
    public StoryController(BaseActivity activity) {
        this.activity = activity;
        this.mainActivity = (MainActivity) CallbackTask.getInstance().payload;
    }

    /**
     * Stores the page and passes this controller as the handler to the shared requester. The page
     * > 0 flag marks follow-up pages, and onPostExecute recomputes the same test when it adds the
     * parsed items.
     */
    @Override
    public final void loadPage(int page) {
        this.page = page;
        int i = this.mode;
        MainActivity mainActivity = this.mainActivity;
        if (i == 3) {
            mainActivity.getClass();
            ((app.storage.ImageLoader) MainActivity.services.requester).execute(this, 126, this.page > 0, this.viewType);
        } else {
            mainActivity.getClass();
            ((app.storage.ImageLoader) MainActivity.services.requester).execute(this, 123, this.page > 0);
        }
    }

    /**
     * Maps the selected tab to a viewer type and reloads page 0 for it. The comment box is shown
     * only for type 2 (tab 1), where its send button gets a CommentSendListener on the box's text
     * field.
     */
    public final void setupCommentBox(View storyView, TabLayout.Tab tab) {
        try {
            // The search filter is dropped so the new tab's first page is unfiltered.
            this.viewerSearch = null;
            // A tab position outside 0 to 2 leaves the previous viewType in place.
            if (tab.getPosition() == 0) {
                this.viewType = 0;
            } else if (tab.getPosition() == 1) {
                this.viewType = 2;
            } else if (tab.getPosition() == 2) {
                this.viewType = 1;
            }
            // Must run after viewType is set, because onPreExecute reads it when building the
            // action 126 query.
            loadPage(0);
            ViewGroup textLayout = storyView.findViewById(R.id.story_comment_text_layout);
            if (this.viewType == 2) {
                EditText searchText = storyView.findViewById(R.id.story_comment_text);
                storyView.findViewById(R.id.story_comment_send_button).setOnClickListener(new CommentSendListener(this, searchText));
                textLayout.setVisibility(View.VISIBLE);
            } else {
                textLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Binds one entry of the timed-post row. The profile image is requested as a bitmap, and the
     * image view, progress ring, group and callback go to an ImageLoadCallback. For the account's
     * own entry, the label is the story_mystory string and the add icon is shown; otherwise the
     * label is the group name and the icon is hidden.
     */
    public final void bindTimedPostView(View itemView, StoryGroup storyGroup, boolean isSelf, boolean isAdd, ResultCallback callback) {
        ImageView imageView = itemView.findViewById(R.id.story_timed_post_img);
        TextView nameView = itemView.findViewById(R.id.story_timed_post_name);
        ImageView addIcon = itemView.findViewById(R.id.story_timed_post_add_icon);
        CircleProgressView progressView = itemView.findViewById(R.id.story_timed_post_img_circle);
        nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        nameView.setSelected(true);
        nameView.setSingleLine(true);
        // Nothing later in this method makes the item visible again.
        itemView.setVisibility(View.INVISIBLE);
        ImageLoader imageLoader = ImageLoader.getInstance();
        Booking toBooking = storyGroup.group.toBooking();
        imageLoader.getClass();
        String buildProfileImageUrl = ImageLoader.buildProfileImageUrl(toBooking, "smallImage=true&circle=true");
        ImageLoader loader = ImageLoader.getInstance();
        ImageLoadCallback loadCallback = new ImageLoadCallback(this, imageView, itemView, isSelf, isAdd, progressView, storyGroup, callback);
        BaseActivity activity = this.activity;
        loader.getClass();
        // Glide.with rejects a destroyed activity, so the load is skipped when the context is not
        // alive; the label is still set below.
        if (ImageLoader.isContextAlive(activity)) {
            boolean remote = !buildProfileImageUrl.startsWith("/") && !buildProfileImageUrl.startsWith("file://");
            RequestBuilder<Bitmap> asBitmap = Glide.with((Context) activity).asBitmap();
            RequestBuilder apply = remote ? asBitmap.load(new ImageModel(buildProfileImageUrl, null)).apply(loader.defaultOptions) : asBitmap.load(buildProfileImageUrl).apply(loader.cacheOptions);
            apply.listener(new ImageLoadListener(0, loadCallback));
            // submit starts the request without a target view, so the loaded bitmap reaches the
            // code only through the ImageLoadListener.
            apply.submit();
        }
        if (isSelf) {
            nameView.setText(AppUtils.getString(R.string.story_mystory));
            addIcon.setVisibility(View.VISIBLE);
        } else {
            nameView.setText(storyGroup.group.getName());
            addIcon.setVisibility(View.GONE);
        }
        ViewHelper.applyTextFix(nameView);
    }

    /**
     * Builds the view for mode 1 or mode 2 with a new StoryGridAdapter and fills it from the
     * server or from viewerGroups. It returns the view, or null if any step throws.
     */
    public final View createStoryView(Long profileId, int mode, List viewerGroups) {
        BaseActivity activity = this.activity;
        try {
            this.storyPosts = null;
            // Without a given list the stories are loaded from the server
            boolean loadFromServer = viewerGroups == null;
            this.mode = mode;
            this.profileId = profileId;
            this.adapter = new StoryGridAdapter(activity, this, mode);
            View view;
            if (mode == 1) {
                view = activity.getViewFromLayout(Integer.valueOf(R.layout.story_grid_view), null);
                // The header title is set only for a server-loaded grid.
                if (loadFromServer) {
                    ((MainActivity) CallbackTask.getInstance().payload).setHeaderTitle(view, R.string.story_mystories);
                }
            } else {
                view = null;
            }
            if (mode == 2) {
                view = activity.getViewFromLayout(Integer.valueOf(R.layout.story_horizontal_view), null);
            }
            GridView gridView = (GridView) view.findViewById(R.id.story_list_grid);
            gridView.setOnItemClickListener(new ItemClickListener(this, 4));
            attachGrid(gridView);
            if (mode == 1) {
                if (loadFromServer) {
                    loadPage(0);
                } else {
                    this.adapter.addItems(viewerGroups.toArray(), false);
                    this.adapter.notifyDataSetChanged();
                }
            } else {
                // One column per group keeps every item in a single row.
                gridView.setNumColumns(viewerGroups.size());
                int itemSpacing = AppUtils.dpToPx(activity, 2);
                ViewGroup.LayoutParams layoutParams = gridView.getLayoutParams();
                int itemsWidth = ((StoryGridAdapter) this.adapter).itemWidth * viewerGroups.size();
                // Width is count × (itemWidth + 2dp). For example, 3 groups with itemWidth 150px
                // and 2dp = 4px give 3 × 4 + 450 = 462px.
                layoutParams.width = viewerGroups.size() * itemSpacing + itemsWidth;
                // Setting the layout params again makes the changed width take effect, because
                // setLayoutParams requests a new layout.
                gridView.setLayoutParams(gridView.getLayoutParams());
                this.adapter.addItems(viewerGroups.toArray(), false);
                this.adapter.notifyDataSetChanged();
            }
            // Only a supplied list is scanned here; server results are scanned in onPostExecute.
            if (viewerGroups != null) {
                markPostedStateAll(viewerGroups);
            }
            this.adapter.notifyDataSetChanged();
            return view;
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
            return null;
        }
    }

    /**
     * Adds parsed items to the adapter for actions 123 and 126, and undoes one viewer for action
     * 128. A failed response produces no change for any of these actions.
     */
    @Override
    public final void onPostExecute(MainActivity context, int actionId, ServerResponse response) {
        if (actionId == 123 || actionId == 126) {
            if (response.isSuccess()) {
                // Recomputes the same page > 0 test that loadPage sent and passes it to addItems,
                // so the request and the result treat the first page the same way.
                boolean load = this.page > 0;
                Object storyGroups;
                try {
                    if (actionId == 123) {
                        storyGroups = app.security.AppUtils.parseStories(response.getBody());
                        this.adapter.addItems((Object[]) storyGroups, load);
                        this.adapter.notifyDataSetChanged();
                        // Only story posts from action 123 are scanned for the account's own
                        // stories; viewer lists from action 126 are not.
                        markPostedStateAll(storyGroups);
                        return;
                    }
                    if (actionId == 126) {
                        storyGroups = app.security.AppUtils.parseStoryComments(response.getBody());
                        this.adapter.addItems((Object[]) storyGroups, load);
                        this.adapter.notifyDataSetChanged();
                        return;
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            }
            return;
        }
        if (actionId == 128 && response.isSuccess()) {
            // Only the first result is used as the removed viewer.
            OrderItem2 orderItem2 = (OrderItem2) response.getResults()[0];
            try {
                VisitorTabs visitorTabs = this.tabs;
                if (visitorTabs != null) {
                    Order order = visitorTabs.story;
                    // Sequence and type drop by one only when the removed viewer has the matching
                    // field set, while size always drops. Each is clamped at 0, so a sequence of 0
                    // with a specification stays 0 rather than becoming -1.
                    if (!AppUtils.isEmpty(orderItem2.getSpecification())) {
                        order.setSequence(order.getSequence() - 1);
                        if (order.getSequence() < 0) {
                            order.setSequence(0);
                        }
                    }
                    if (!AppUtils.isEmpty(orderItem2.getProductName())) {
                        order.setType(order.getType() - 1);
                        if (order.getType() < 0) {
                            order.setType(0);
                        }
                    }
                    order.setSize(order.getSize() - 1);
                    if (order.getSize() < 0) {
                        order.setSize(0);
                    }
                    // The Order held by VisitorTabs was changed in place, so relabelling from it
                    // shows the new counts on all three tabs.
                    this.tabs.updateTabCounts(order);
                    // Copies the items except the removed one into a new array; 5 items with the
                    // match at index 2 give 4 items, and with no match all items are kept.
                    if (this.adapter.getCount() > 0) {
                        ArrayList<Object> res = new ArrayList<>();
                        for (Object storyEntry : this.adapter.items) {
                            if (!storyEntry.equals(orderItem2)) {
                                res.add(storyEntry);
                            }
                        }
                        this.adapter.setItems(res.toArray());
                        this.adapter.notifyDataSetChanged();
                    }
                    BaseActivity baseActivity = this.activity;
                    // When the host is a StoryActivity, the removed viewer is also passed to its
                    // removeViewer.
                    if (baseActivity instanceof StoryActivity) {
                        ((StoryActivity) baseActivity).removeViewer(orderItem2);
                    }
                }
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, true);
            }
        }
    }

    /**
     * Builds the request URL for each action from a server path string plus query parameters taken
     * from the controller's fields. Actions other than 123, 126 and 128 get null.
     */
    @Override
    public final String onPreExecute(MainActivity context, int actionId, Object... dataList) {
        if (actionId == 123) {
            StringBuilder sb = new StringBuilder();
            sb.append(AppUtils.getString(R.string.server_storypost_loadposts));
            // For example, profileId 42 gives the loadposts path followed by ?profileId=42& and
            // the page query.
            sb.append("?profileId=");
            sb.append(this.profileId);
            sb.append("&");
            sb.append(buildPageQuery());
            return sb.toString();
        }
        String str = null;
        if (actionId == 126) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append(AppUtils.getString(R.string.server_storypost_loadviewers));
            sb2.append("?storyPostId=");
            sb2.append(this.storyPostId);
            sb2.append("&type=");
            sb2.append(this.viewType);
            sb2.append("&");
            sb2.append(buildPageQuery());
            String sb3 = sb2.toString();
            // For example, post 7, type 2 and search "ann" end in ?storyPostId=7&type=2&, the page
            // query, then &viewerName=ann.
            if (!AppUtils.isEmpty(this.viewerSearch)) {
                StringBuilder pair = new StringBuilder();
                pair.append(sb3);
                pair.append("&viewerName=");
                pair.append(this.viewerSearch);
                return pair.toString();
            }
            return sb3;
        }
        if (actionId == 128) {
            // The viewer to remove is the first data argument. Its product id names the post and
            // its order id names the view entry.
            OrderItem2 orderItem2 = (OrderItem2) dataList[0];
            StringBuilder sb4 = new StringBuilder();
            sb4.append(AppUtils.getString(R.string.server_storypost_removeview));
            sb4.append("?storyPostId=");
            sb4.append(orderItem2.getProductId());
            sb4.append("&storyViewId=");
            sb4.append(orderItem2.getOrderId());
            str = sb4.toString();
        }
        return str;
    }

    /**
     * Builds the full-size visitor screen for one post. It switches to mode 3 with a new adapter
     * and wires the tabs, comment box and search field. It then selects the tab that matches
     * viewType, and setupCommentBox starts the first load. Returns null if any step throws.
     */
    public final View createVisitorView(int viewType, Order order, Long profileId) {
        BaseActivity activity = this.activity;
        try {
            this.viewerSearch = null;
            Timer timer = this.refreshTimer;
            if (timer != null) {
                timer.cancel();
            }
            this.profileId = profileId;
            this.viewType = viewType;
            this.storyPostId = order.getUserId();
            this.mode = 3;
            StoryGridAdapter adapter = new StoryGridAdapter(activity, this, 3);
            this.adapter = adapter;
            View orderView = activity.getViewFromLayout(Integer.valueOf(R.layout.story_grid_visitor), null);
            GridView gridView = (GridView) orderView.findViewById(R.id.story_list_grid);
            gridView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            gridView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            gridView.setLayoutParams(gridView.getLayoutParams());
            orderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            gridView.setOnItemClickListener(new ItemClickListener(this, 4));
            attachGrid(gridView);
            ViewGroup searchLayout = orderView.findViewById(R.id.story_visitor_search_text_layout);
            EditText searchText = orderView.findViewById(R.id.story_visitor_search_text);
            View searchIcon = orderView.findViewById(R.id.story_visitor_search_icon);
            View searchHint = orderView.findViewById(R.id.story_visitor_search_hint);
            TabLayout tabLayout = orderView.findViewById(R.id.story_visitor_tab_layout);
            tabLayout.addOnTabSelectedListener(new CommentTabListener(this, orderView, searchText));
            // Must be set before an action 128 result arrives, because onPostExecute ignores
            // results while tabs is null.
            this.tabs = new VisitorTabs(tabLayout, order);
            tabs.updateTabCounts(order);
            // View type 2 is shown in tab 1 and view type 1 in tab 2
            int tabIndex = this.viewType;
            TabLayout.Tab tabAt = tabLayout.getTabAt(tabIndex == 2 ? 1 : tabIndex == 1 ? 2 : 0);
            tabLayout.selectTab(tabAt);
            // Called directly because selecting an already selected tab reaches onTabReselected,
            // which does nothing. When selectTab does change the tab, CommentTabListener also
            // calls setupCommentBox.
            setupCommentBox(orderView, tabAt);
            searchLayout.setOnClickListener(new ClickDispatcher(this, searchText, 14));
            searchText.setOnFocusChangeListener(new SearchFocusListener(this, searchIcon, searchHint, searchText));
            searchText.addTextChangedListener(new InputWatcher(searchText, 1, this));
            return orderView;
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
            return null;
        }
    }

    /**
     * Rebuilds the timed-post row on the main page from StoryCache. The first call creates the row
     * with the account's own entry at index 0. Each call then replaces the item of every cached
     * group and removes items whose group is no longer cached. Being synchronized, two refreshes
     * on this controller cannot interleave their view edits.
     */
    public final synchronized void refreshTimedPosts() {
        try {
            this.mode = 4;
            ViewGroup container = (ViewGroup) this.mainActivity.findViewById(R.id.main_page_storypost_layout);
            int storyWidth = AppUtils.dpToPx(this.mainActivity, 55);
            int storyHeight = AppUtils.dpToPx(this.mainActivity, 65);
            ViewGroup containerContent;
            // An empty container means the row has not been built yet; it is built while the
            // container is hidden.
            if (container.getChildCount() == 0) {
                container.setVisibility(View.GONE);
                View loadPageContainer = this.mainActivity.getViewFromLayout(Integer.valueOf(R.layout.story_timed_posts_view), null);
                View addStoryContainer = this.mainActivity.getViewFromLayout(Integer.valueOf(R.layout.story_timed_posts_item), null);
                StoryCache instance = StoryCache.getInstance();
                BookingSummary bookingSummary = new BookingSummary(SessionState.instance.account);
                instance.getClass();
                StoryGroup storyGroup = new StoryGroup();
                storyGroup.group = bookingSummary;
                storyGroup.stories = new CopyOnWriteArrayList<>();
                // The account's own entry is bound with an empty story list, no callback and
                // isSelf true.
                bindTimedPostView(addStoryContainer, storyGroup, true, false, null);
                addStoryContainer.setLayoutParams(new LinearLayout.LayoutParams(storyWidth, storyHeight));
                addStoryContainer.setOnClickListener(new ActionClickListener(this, 5));
                containerContent = (ViewGroup) loadPageContainer.findViewById(R.id.story_timed_post_layout);
                containerContent.addView(addStoryContainer);
                // The row is as wide as the screen.
                loadPageContainer.setLayoutParams(new ViewGroup.LayoutParams(AppUtils.getScreenSize(this.activity).x, ViewGroup.LayoutParams.WRAP_CONTENT));
                container.addView(loadPageContainer);
            } else {
                containerContent = (ViewGroup) container.getChildAt(0).findViewById(R.id.story_timed_post_layout);
            }
            LinearLayout.LayoutParams storyItemParams = new LinearLayout.LayoutParams(storyWidth, storyHeight);
            storyItemParams.leftMargin = AppUtils.dpToPx(this.mainActivity, 8);
            this.timedPostIndex = 0;
            StoryCache instance2 = StoryCache.getInstance();
            instance2.getClass();
            if (StoryCache.hasStories()) {
                for (StoryGroup next : StoryCache.store.listeners) {
                    View storyGridView = null;
                    // Finds an existing item tagged with a group of the same booking id, so a
                    // refresh replaces it instead of adding a duplicate.
                    for (int i = 0; i < containerContent.getChildCount(); i++) {
                        StoryGroup tag = (StoryGroup) containerContent.getChildAt(i).getTag();
                        if (tag != null && tag.group.getBookingId() != null && tag.group.getBookingId().equals(next.group.getBookingId())) {
                            storyGridView = containerContent.getChildAt(i);
                            break;
                        }
                    }
                    if (next.group != null) {
                        if (storyGridView != null) {
                            // The old item is removed and a new one is appended, so refreshed
                            // groups end up in cache order after the own entry.
                            containerContent.removeView(storyGridView);
                        }
                        View addStoryItemContainer = this.mainActivity.getViewFromLayout(Integer.valueOf(R.layout.story_timed_posts_item), null);
                        bindTimedPostView(addStoryItemContainer, next, false, false, new ResultCallback(this, container, 4));
                        addStoryItemContainer.setTag(next);
                        addStoryItemContainer.setLayoutParams(storyItemParams);
                        addStoryItemContainer.setOnClickListener(new ClickDispatcher(this, next, 13));
                        containerContent.addView(addStoryItemContainer);
                    }
                }
            } else {
                container.setVisibility(View.VISIBLE);
            }
            ArrayList<View> toRemove = new ArrayList<>();
            // Starts at 1 so the own entry at index 0 is never removed. An item is dropped when no
            // cached group has its booking id; for example, with A and C cached, items own, A, B
            // and C lose only B.
            for (int x = 1; x < containerContent.getChildCount(); x = x + 1) {
                StoryGroup storyGroup2 = (StoryGroup) containerContent.getChildAt(x).getTag();
                StoryCache instance3 = StoryCache.getInstance();
                instance3.getClass();
                boolean hasMatch = false;
                if (StoryCache.hasStories()) {
                    Iterator it2 = StoryCache.store.listeners.iterator();
                    while (true) {
                        if (!it2.hasNext()) {
                            break;
                        }
                        StoryGroup group2 = (StoryGroup) it2.next();
                        if (storyGroup2 != null && storyGroup2.group.getBookingId() != null && storyGroup2.group.getBookingId().equals(group2.group.getBookingId())) {
                            hasMatch = true;
                            break;
                        }
                    }
                }
                if (!hasMatch) {
                    toRemove.add(containerContent.getChildAt(x));
                }
            }
            // Removal is deferred to this second loop so child indices do not shift during the
            // scan.
            Iterator it3 = toRemove.iterator();
            while (it3.hasNext()) {
                containerContent.removeView((View) it3.next());
            }
            StoryCache instance4 = StoryCache.getInstance();
            instance4.getClass();
            // Scans every cached group's stories for the account's own posts.
            markPostedStateAll(StoryCache.store);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Handles an intent carrying deletedStoryPostId, but only in modes 1, 2 and 4. It removes that
     * post from StoryCache, from storyData's history and from the adapter, then shows a result
     * message.
     */
    public final void handleStoryDeleted(Intent intent) {
        try {
            // -1 is the default when the extra is absent, so an intent without it, or one holding
            // -1, does nothing.
            if (intent.getExtras().getLong("deletedStoryPostId", -1L) != -1 && (this.mode == 4 || this.mode == 2 || this.mode == 1)) {
                long deletedId = intent.getExtras().getLong("deletedStoryPostId");
                StoryCache instance = StoryCache.getInstance();
                Long storyPostId = deletedId;
                instance.getClass();
                if (StoryCache.removeStory(storyPostId)) {
                    // A toolbar refresh is scheduled only when the cache actually held the post.
                    StoryToolbarController.getInstance().scheduleRefresh(false);
                }
                if (this.storyData != null && this.storyData.getHistory() != null && this.storyData.getHistory().size() > 0) {
                    Order history = null;
                    Iterator it = this.storyData.getHistory().iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        Order next = (Order) it.next();
                        // Only the first history entry with a matching user id is removed.
                        if (next.getUserId().equals(storyPostId)) {
                            history = next;
                            break;
                        }
                    }
                    if (history != null) {
                        this.storyData.getHistory().remove(history);
                    }
                }
                if (this.adapter != null && this.adapter.getCount() > 0) {
                    ArrayList<Object> entries = new ArrayList<>();
                    for (Object obj : this.adapter.items) {
                        // Keeps only Order entries whose user id differs. The adapter is reset
                        // only when the count changed; for example, 4 items with one match become
                        // 3.
                        if (obj instanceof Order && !((Order) obj).getUserId().equals(storyPostId)) {
                            entries.add(obj);
                        }
                    }
                    if (this.adapter.getCount() != entries.size()) {
                        this.adapter.setItems(entries.toArray());
                        this.adapter.notifyDataSetChanged();
                    }
                }
                if (this.mode == 1) {
                    // In mode 1, an open ProfileActivity whose profile page exists reloads its
                    // stories.
                    ProfileActivity profileActivity = ActivityStack.findActivityByClass(ProfileActivity.class);
                    if (profileActivity != null) {
                        OtherProfilePage profilePage = profileActivity.profile;
                        if (profilePage != null) {
                            profilePage.refreshStories();
                        }
                    }
                }
                this.activity.showMsg(AppUtils.getString(R.string.story_delete_result));
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Acts only on a story whose item id equals the signed-in account's id; other stories change
     * nothing. Such a story stores HAS_POSTED_STORY as true, and also HAS_ACTIVE_POSTED_STORY if
     * its score is 1. Each preference is written only while its flag is still false.
     */
    public final void markPostedState(Order story) {
        if (SessionState.instance.account.getId().equals(story.getItemId())) {
            PrefsManager prefsManager = PrefsManager.getInstance();
            if (!this.hasPosted) {
                StoryPrefs storyPrefs = prefsManager.storyStore;
                storyPrefs.manager.prefs.put(StoryPrefs.storageKey("HAS_POSTED_STORY"), String.valueOf(true));
                this.hasPosted = true;
            }
            if (story.getScore() == 1 && !this.hasActivePosted) {
                StoryPrefs storyPrefs2 = prefsManager.storyStore;
                storyPrefs2.manager.prefs.put(StoryPrefs.storageKey("HAS_ACTIVE_POSTED_STORY"), String.valueOf(true));
                this.hasActivePosted = true;
            }
        }
    }

    /**
     * Seeds both flags from stored preferences, then calls markPostedState for each story in a
     * List, an array, or every group of a StoryListeners. Any other type only seeds the flags.
     */
    public final void markPostedStateAll(Object storyData) {
        try {
            if (!this.hasPosted) {
                this.hasPosted = PrefsManager.getInstance().storyStore.hasPostedStory();
            }
            if (!this.hasActivePosted) {
                this.hasActivePosted = PrefsManager.getInstance().storyStore.hasActivePostedStory();
            }
            if (storyData instanceof List) {
                Iterator it = ((List) storyData).iterator();
                while (it.hasNext()) {
                    markPostedState((Order) it.next());
                }
            } else if (storyData instanceof Object[]) {
                for (Order story : (Order[]) storyData) {
                    markPostedState(story);
                }
            } else if (storyData instanceof StoryListeners) {
                CopyOnWriteArrayList<StoryGroup> groups = ((StoryListeners) storyData).listeners;
                if (groups != null) {
                    for (StoryGroup group : groups) {
                        // Groups without a story list are skipped.
                        if (group.stories != null) {
                            Iterator<Order> it2 = group.stories.iterator();
                            while (it2.hasNext()) {
                                markPostedState(it2.next());
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
