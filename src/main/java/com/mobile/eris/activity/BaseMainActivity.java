/*
 * Base activity for the app's main screen, driving the navigation drawer, the swappable central
 * content area, the toolbar's right-hand icons, the bottom icon bar with its highlights and
 * badges, and the drawer header with profile, recent contacts and match and call items. Drawer
 * clicks go to onNavigationItemSelected, which starts a pager, grid or activity and then calls
 * highlightClickedBottomIcon. Pages then come in through showContent, which swaps the view and
 * rebuilds the toolbar for the given page id. State is shared through the instance fields
 * (selectedPageId, lastContactsLayout, helpDialog) and through the global SessionState.DEFAULT and
 * MainActivity.session objects, which most methods read directly. initLayout must set the content
 * view before the findViewById-based methods can find anything, and updateNavHeader calls it
 * itself when the drawer is missing. Most methods catch their own exceptions and hand them to
 * CrashReporter instead of throwing.
 */
package com.mobile.eris.activity;

import app.broadcast.BroadcastPanel;
import app.broadcast.BroadcastPreviewManager;
import app.broadcast.EffectsHelper;
import app.broadcast.PagerController;
import app.base2.ActivityStack;
import app.base2.BaseGridController;
import app.base2.LoginTask;
import app.base2.SessionState;
import app.base2.PrefsManager;
import app.base2.StoryPrefs;
import app.base2.SelectionManager;
import app.base2.UserSettings;
import app.galrovex.GiftListFragment;
import app.call.BroadcastOverlay;
import app.storage.ImageLoader;
import app.dialogs.NotificationCounter;
import app.dialogs.NotificationHelper;
import app.story.StoryController;
import app.story.StoryToolbarController;
import app.audio.transcode.ActionRunnable;
import app.ui.CallsGridController;
import app.ui.ChatWindow;
import app.ui.ClickActionListener;
import app.ui.NotificationsGridController;
import app.ui.TabsController;
import app.util.AppGlobals.AppState;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.DataCacheManager;
import app.util.PurchaseCallback;
import app.util.VersusSession;
import app.util.ViewHelper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.common.util.CollectionUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.mobile.android.eris.R;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.misc.ApplicationExt;
import com.mobile.eris.model.Counter;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.CallEntry;
import com.mobile.eris.model.CallList;
import com.mobile.eris.model.ChatItem;
import com.mobile.eris.model.ChatMessageList;
import com.mobile.eris.model.MatchEntry;
import com.mobile.eris.model.MatchList;
import com.mobile.eris.profile.MainPagerSetup;
import com.mobile.eris.profile.VisitorsFragment;

import java.util.List;

/**
 * Several methods cast this to MainActivity, both directly and through AppState's current
 * activity, so a subclass that is not a MainActivity fails at those casts; those failures are
 * caught and reported instead of thrown.
 */
public abstract class BaseMainActivity extends BaseActivity 
    implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set only by onCreateOptionsMenu; nothing is inflated into it here.
     */
    public Menu optionsMenu;
    public AlertDialog helpDialog;
    /**
     * String resource id of the page last passed to showContent; -1 means no drawer page is
     * selected, which setupBottomBar sets again when it runs for an UpdateUserActivity.
     */
    public Integer selectedPageId = -1;
    /**
     * Cached last_contacts view reused by updateLastContacts. Its plain tag holds the signature
     * from buildContactsTag, so an unchanged contact list skips the rebuild, and setting it to
     * null forces a fresh inflate on the next update.
     */
    public View lastContactsLayout = null;

    /**
     * One shared listener instance, attached to the drawer header photo in setupProfileImage every
     * time that runs.
     */
    public final MenuClickListener profileImageClickListener = new MenuClickListener(this, 6);

    /**
     * Only keeps a reference to the system menu; returning true lets the system go on to show it.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        this.optionsMenu = menu;
        return true;
    }

    /**
     * The settings item is consumed at once. Home switches the session's toolbar back to the main
     * toolbar and then also goes to the superclass handler. Any throwable is reported and counted
     * as handled.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            if (id == R.id.action_settings) {
                return true;
            }
            else if (id == android.R.id.home) {
                ((SelectionManager) MainActivity.session.selectionManager).switchToolbar(R.id.main_toolbar);
            }
            // Reached for home and for every other item, so superclass handling still runs after
            // the toolbar switch.
            return super.onOptionsItemSelected(item);
        }
        catch (Throwable ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
        return true;
    }

    /**
     * Handles a drawer item only while an account is logged in; otherwise it sends the user to
     * login. In both cases it then closes the drawer, unless an exception was thrown earlier,
     * which is reported and skips the close.
     */
    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        try {
            if (SessionState.DEFAULT.account != null) {
                // Handle navigation view item clicks here.
                int id = item.getItemId();

                // Bottom icons are looked up once so each case can pass the one to highlight;
                // passing null instead removes every bottom highlight.
                ImageView searchImg = (ImageView) findViewById(R.id.main_bottom_search);
                ImageView bcastImg = (ImageView) findViewById(R.id.main_bottom_broadcast);
                ImageView msgImg = (ImageView) findViewById(R.id.main_bottom_msg);
                ImageView settingsImg = (ImageView) findViewById(R.id.main_bottom_settings);

                switch (id) {
                    case R.id.nav_search: {
                        // The first three cases rebuild the main view in place (search pager,
                        // live-stream pager, message tabs) rather than opening an activity, and
                        // highlight the matching bottom icon.
                        MainPagerSetup.setupMainPager((MainActivity) AppState.getInstance().activity, true);
                        highlightClickedBottomIcon(searchImg);
                        break;
                    }
                    case R.id.nav_live_streams: {
                        PagerController.instance.setupPager((MainActivity) AppState.getInstance().activity);
                        highlightClickedBottomIcon(bcastImg);
                        break;
                    }
                    case R.id.nav_messages: {
                        TabsController.instance.setupTabs((MainActivity) AppState.getInstance().activity);
                        highlightClickedBottomIcon(msgImg);
                        break;
                    }
                    case R.id.nav_my_matches: {
                        // Items that open a separate activity or overlay pass null, so no bottom
                        // icon stays highlighted while they are shown.
                        Intent intent = new Intent(getApplicationContext(), MatchesActivity.class);
                        startActivity(intent);
                        highlightClickedBottomIcon(null);
                        break;
                    }
                    case R.id.nav_group_messages: {
                        Intent intent = new Intent(getApplicationContext(), GroupListActivity.class);
                        // Group list is opened for the logged-in account's own booking id;
                        // USER_GROUPS is sent as the string "true", not a boolean extra.
                        intent.putExtra("PROFILE_ID", SessionState.DEFAULT.account.getBookingId());
                        intent.putExtra("USER_GROUPS", "true");
                        startActivity(intent);
                        highlightClickedBottomIcon(null);
                        break;
                    }
                    case R.id.nav_my_stories: {
                        StoryController storyController = new StoryController(this);
                        Long profileId = SessionState.DEFAULT.account.getBookingId();

                        // The posted-story flag is stored as the string "false" under the
                        // StoryPrefs-built key before the user's own story view is created.
                        PrefsManager.getInstance().prefs.putValue(
                            StoryPrefs.storageKey("HAS_ACTIVE_POSTED_STORY"), String.valueOf(false));
                        storyController.createStoryView(profileId, 1, null);
                        highlightClickedBottomIcon(null);

                        break;
                    }
                    case R.id.nav_gifts: {
                        new GiftListFragment().setupGridView();
                        highlightClickedBottomIcon(null);
                        break;
                    }
                    case R.id.nav_photos: {
                        Intent intent = new Intent(BaseMainActivity.this, PhotoStackActivity.class);
                        startActivity(intent);
                        highlightClickedBottomIcon(null);
                        break;
                    }
                    case R.id.nav_visitors: {
                        VisitorsFragment dialog = new VisitorsFragment();
                        dialog.showVisitors((ImageLoader) MainActivity.session.context);
                        // The stories slot is highlighted only when the package name matches this
                        // constant; in other builds the previous bottom highlight is left
                        // unchanged.
                        if ("com.mobile.android.eris".equals(((MainActivity) AppState.getInstance().activity).getPackageName())) {
                            View storiesLayout = findViewById(R.id.main_bottom_stories);
                            highlightClickedBottomIcon(storiesLayout);
                        }
                        break;
                    }
                    case R.id.nav_calls: {
                        CallsGridController callsGrid = new CallsGridController();
                        callsGrid.showCallsGrid();
                        highlightClickedBottomIcon(null);
                        break;
                    }
                    case R.id.nav_notifications: {
                        NotificationsGridController controller = new NotificationsGridController();
                        controller.showNotificationsGrid((ImageLoader) MainActivity.session.context);
                        highlightClickedBottomIcon(null);
                        break;
                    }
                    case R.id.nav_settings: {
                        UserSettings.instance.showSettings();
                        highlightClickedBottomIcon(settingsImg);
                        break;
                    }
                    case R.id.nav_logout: {
                        // Logout runs the session's timer object as a LoginTask through the
                        // session context; the inner catch keeps a failure here from skipping the
                        // drawer close below.
                        VersusSession session = MainActivity.session;
                        LoginTask task = (LoginTask) session.timer;
                        try {
                            ((ImageLoader) session.context).executeTask(task, 50, true);
                        }
                        catch (Throwable ex) {
                            CrashReporter.instance.reportSafely(ex, true);
                        }
                        break;
                    }
                    // Shutdown and help only open dialogs and leave the bottom highlight as it is.
                    case R.id.nav_shutdown: {
                        showExitDialog();
                        break;
                    }
                    case R.id.nav_help: {
                        showHelpDialog();
                        break;
                    }
                }
            }
            else if ((MainActivity) AppState.getInstance().activity != null) {
                ((MainActivity) AppState.getInstance().activity).goToLogin();
            }

            // Closing runs after every handled item and after the login redirect, so the drawer
            // never stays open after a normal click.
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
        }
        catch (Throwable ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
        // Always true, so the clicked item is treated as handled even when handling failed.
        return true;
    }

    /**
     * Builds the main layout and wires the drawer. A failure while setting the content view or
     * showing the loading icon is reported without rethrow and setup continues; if the navigation
     * view is then missing, the drawer wiring is skipped.
     */
    public final void initLayout() {
        try {
            try {
                // Must run before any findViewById call in this class, since every lookup here
                // depends on activity_main being the content view.
                setContentView(R.layout.activity_main);
                showLoadingIcon();
            }
            catch (Exception ex) {
                CrashReporter.instance.reportSafely(ex, false);
            }

            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            if (navigationView != null) {
                // Routes drawer item clicks to onNavigationItemSelected.
                navigationView.setNavigationItemSelectedListener(this);

                DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
                // Posting defers the UiUpdateTask until the drawer's queued UI work has run
                // instead of doing it during this call.
                drawerLayout.post(new UiUpdateTask(this, navigationView, 0));
                drawerLayout.addDrawerListener(new MainDrawerListener(this, navigationView));
            }
        }
        catch (Throwable ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    /**
     * Replaces the dynamic content with the page's view, then rebuilds the toolbar for pageId:
     * messages gets a popup menu and type-0 icons, the two live-stream ids get the stream menu and
     * type-1 icons, search gets the filter icon and visible tabs, and any other page hides the
     * right icon and the tabs.
     */
    public final void showContent(View top, int pageId) {
        try {
            // Runs first, before any view or title work in this method.
            PurchaseCallback.applyLocale(this);
            // Recorded even when the content container is missing and nothing else happens.
            this.selectedPageId = pageId;

            ViewGroup contentLayout = (ViewGroup) findViewById(R.id.dynamic_content);
            if (contentLayout != null) {
                // Grid adapters in the outgoing page are detached before it is removed, so the old
                // grids stop holding their adapters.
                if (contentLayout.getChildCount() > 0) {
                    clearGridAdapters(contentLayout.getChildAt(0));
                }
                contentLayout.removeAllViews();
                // Adds the root of top's view hierarchy, not top itself, so callers may pass any
                // view inside the page.
                contentLayout.addView(top.getRootView());
                // Right icons are hidden first; only the messages and live-stream branches turn
                // them back on, each with its own page type.
                setToolbarRightIcons(0, false);

                Toolbar toolBar = (Toolbar) findViewById(R.id.main_toolbar);
                final ImageView toolbarRightIcon = (ImageView) findViewById(R.id.main_toolbar_right_icon);
                // Two page ids, the broadcast title and the live-streams menu entry, both count as
                // the live-stream page.
                boolean isBroadcast = (
                    pageId == R.string.broadcast_live_title || 
                    pageId == R.string.left_menu_live_streams
                );
                
                if (pageId == R.string.left_menu_messages) {
                    toolbarRightIcon.setImageDrawable(getDrawable(R.drawable.icon_menu));
                    toolbarRightIcon.setVisibility(View.VISIBLE);
                    PopupMenu popupMenu = ViewHelper.createPopupMenu(this, toolbarRightIcon);
                    popupMenu.inflate(R.menu.messages_topright_menu);
                    // The show/hide item's title and icon are set from the pin setting before the
                    // menu is first opened.
                    updatePinContactsItem(popupMenu, popupMenu.getMenu().findItem(R.id.action_contact_menu_showhide));
                    popupMenu.setOnMenuItemClickListener(new PinContactsMenuListener((MainActivity) this, popupMenu));
                    toolbarRightIcon.setOnClickListener(new ShowMenuClickListener(popupMenu, 1));
                    setToolbarRightIcons(0, true);
                }
                else if (isBroadcast) {
                    toolbarRightIcon.setImageDrawable(getDrawable(R.drawable.icon_menu));
                    toolbarRightIcon.setVisibility(View.VISIBLE);
                    showLiveStreamsMenu(toolbarRightIcon);
                    setToolbarRightIcons(1, true);
                }
                else if (pageId == R.string.left_menu_search) {
                    toolbarRightIcon.setImageDrawable(getDrawable(R.drawable.icon_search_filter));
                    toolbarRightIcon.setVisibility(View.VISIBLE);
                    // Search's filter icon gets its own click listener, while the tabs view is
                    // shown only here and hidden in the default branch.
                    toolbarRightIcon.setOnClickListener(new MainMenuClickListener((MainActivity) this, 4));
                    View tabs = findViewById(R.id.main_page_tabs);
                    if (tabs != null) tabs.setVisibility(View.VISIBLE);
                }
                else {
                    toolbarRightIcon.setVisibility(View.GONE);
                    View tabs = findViewById(R.id.main_page_tabs);
                    if (tabs != null) tabs.setVisibility(View.GONE);
                }

                // The title is resolved from the page id. It is blanked while the story toolbar's
                // left layout is visible with children, but always stored as the toolbar's tag so
                // it can be restored later.
                String title = AppUtils.getString(pageId);
                StoryToolbarController storyToolbar = StoryToolbarController.getInstance();
                if (storyToolbar.toolbarLeftLayout != null && 
                    storyToolbar.toolbarLeftLayout.getChildCount() > 0 &&
                    storyToolbar.toolbarLeftLayout.getVisibility() == View.VISIBLE) {
                    toolBar.setTitle("");
                }
                else {
                    toolBar.setTitle(title);
                }
                toolBar.setTag(R.id.main_toolbar, title);
                // Lets the story toolbar controller adjust the app bar after the title change.
                StoryToolbarController.getInstance().updateAppBar();

                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                if (drawer != null) {
                    // A new toggle is built on every page change; setDrawerListener puts it in
                    // place of the previously set one, and syncState matches the toolbar's drawer
                    // indicator to the drawer's current open state.
                    ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolBar,
                            R.string.navigation_drawer_open, R.string.navigation_drawer_close);
                    drawer.setDrawerListener(toggle);
                    toggle.syncState();
                }
                // Expands the app bar back to its top position for the new page, unless story
                // views are visible.
                resetAppBarScroll();

                // Make sure that broadcast preview is stopped
                BroadcastPreviewManager.getInstance().stopPreview(null);

                // Show bottom bar if it is hidden
                showBottomBar();
            }
        }
        catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }
    
    /**
     * Walks the tree depth first and detaches the adapter of every GridView found. A GridView is
     * matched before the ViewGroup check, so its own children are not visited; null input does
     * nothing.
     */
    public static void clearGridAdapters(View view) {
        if (view != null) {
            if (view instanceof GridView) {
                ((GridView) view).setAdapter(null);
            }
            else if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    clearGridAdapters(group.getChildAt(i));
                }
            }
        }
    }

    /**
     * Looks only at the top of ActivityStack; an UpdateUserActivity deeper in the stack stays
     * open.
     */
    public static void finishUpdateUserActivity(BaseMainActivity activity) {
        BaseActivity top = ActivityStack.getTopActivity();
        if (top instanceof UpdateUserActivity) {
            top.finish();
        }
    }

    /**
     * Tears down the logged-in session: stops the overlay timers, clears the account, swaps in an
     * empty balance Counter, resets the main activity's session, asks the notification service to
     * cancel all notifications and drops the cached contacts layout.
     */
    public final void clearSessionState() {
        VersusSession session = MainActivity.session;
        // Timers are stopped before the reference is dropped; on a second call the state is
        // already null and this block is skipped.
        if (session.state != null) {
            ((BroadcastOverlay) session.state).stopTimers();
            session.state = null;
        }

        SessionState.DEFAULT.setAccount(null);
        SessionState.DEFAULT.balance = new Counter();
        ((MainActivity) AppState.getInstance().activity).resetSession();

        NotificationHelper notificationHelper = NotificationHelper.instance;
        // Ask the notification service to cancel all shown notifications
        Intent intent = new Intent();
        // The action string must match the one the notification service listens for;
        // "task"="cancelAll" selects the operation.
        intent.setAction("com.mobile.eris.service.NotificationServiceAction");
        intent.putExtra("task", "cancelAll");
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast also reach receivers in packages in the
        // stopped state.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        sendBroadcast(intent);
        // Clearing the cache makes the next updateLastContacts inflate a fresh layout for the next
        // account.
        setLastContactsLayout(null);
    }

    /**
     * Asks for confirmation before exiting; setCancelable(false) means back or an outside tap
     * cannot dismiss it, so only the yes or no button closes it.
     */
    public final void showExitDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.RoundedDialog);

        alertDialogBuilder.setTitle(AppUtils.getString(R.string.app_exit_title));

        alertDialogBuilder
            .setMessage(AppUtils.getString(R.string.app_exit_message))
            .setCancelable(false)
            .setPositiveButton(AppUtils.getString(R.string.general_yes), new DialogActionListener(this, 2))
            .setNegativeButton(AppUtils.getString(R.string.general_no), new DialogDismissListener(8));

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Shows count as "+N", capped at 99, using 9sp text for two digits and 10sp for one. For
     * example 150 shows "+99" at 9sp, 5 shows "+5" at 10sp, and 0 or a negative count hides the
     * badge.
     */
    public static void setBadgeCount(TextView badgeView, int count) {
        if (count > 0) {
            badgeView.setVisibility(View.VISIBLE);
            if (count > 99) count = 99;
            badgeView.setText("+" + String.valueOf(count));
            if (count > 9) badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            else badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads AUTOMATICALLY_PIN_CONTACTS; only the exact string "false" gives the "show" title and
     * show icon, while any other value, including no setting, gives "hide".
     */
    public static void updatePinContactsItem(PopupMenu menu, MenuItem item) {
        String sp = ((ImageLoader) MainActivity.session.preferences).getSetting("AUTOMATICALLY_PIN_CONTACTS");
        boolean showPinnedContacts = "false".equals(sp);
        
        if (showPinnedContacts) {
            item.setTitle(AppUtils.getString(R.string.contact_menu_show));
        } else {
            item.setTitle(AppUtils.getString(R.string.contact_menu_hide));
        }
        
        ViewHelper.setMenuItemIcon(menu.getMenu(), R.id.action_contact_menu_showhide, 
            showPinnedContacts ? R.drawable.icon_password_show : R.drawable.icon_password_hide, 8, R.color.monsoon);
    }

    /**
     * Shows the Calls drawer item only when there are calls, with a badge of unread calls. Null
     * arguments fall back to this activity's drawer and the cached call list; for example 3 cached
     * calls with 2 unread make the item visible with badge 2, and an empty list hides it.
     */
    public final void updateCallsMenuItem(NavigationView navigationView, CallList callList) {
        try {
            if (navigationView == null) navigationView = (NavigationView) findViewById(R.id.nav_view);
            if (navigationView != null) {
                MenuItem item = navigationView.getMenu().findItem(R.id.nav_calls);
                if (callList == null) callList = DataCacheManager.getInstance().getCalls();

                // Null list, null items and an empty list are all treated alike and hide the item.
                if (callList == null || callList.getItems() == null || callList.getItems().size() <= 0) {
                    item.setVisible(false);
                }
                else {
                    item.setVisible(true);

                    int unreadCount = 0;
                    for (CallEntry call : (List<CallEntry>) callList.getItems()) {
                        if (call.isRead() == false) unreadCount++;
                    }
                    NotificationCounter.setBadgeCount(item, unreadCount);
                }
            }
        }
        catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    /**
     * Same logic as updateCallsMenuItem for the My Matches item, using the cached match list and
     * counting entries whose isRead is false.
     */
    public final void updateMatchesMenuItem(NavigationView navigationView, MatchList matchList) {
        try {
            if (navigationView == null) navigationView = (NavigationView) findViewById(R.id.nav_view);
            if (navigationView != null) {
                MenuItem item = navigationView.getMenu().findItem(R.id.nav_my_matches);
                if (matchList == null) matchList = DataCacheManager.getInstance().getMatches();

                if (matchList == null || matchList.getItems() == null || matchList.getItems().size() <= 0) {
                    item.setVisible(false);
                }
                else {
                    item.setVisible(true);

                    int unreadCount = 0;
                    for (MatchEntry match : (List<MatchEntry>) matchList.getItems()) {
                        if (match.isRead() == false) unreadCount++;
                    }
                    NotificationCounter.setBadgeCount(item, unreadCount);
                }
            }
        }
        catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    /**
     * Sets up the toolbar's right icon group for a page type; visible false hides the whole group
     * and leaves its children as they were. pageType is stored as the group's tag. Type 0 shows
     * only the alarm icon with the notification count; any other value shows trophy, optional
     * groups and optional invitation icons.
     */
    public final void setToolbarRightIcons(int pageType, boolean visible) {
        RelativeLayout icons = (RelativeLayout) findViewById(R.id.main_toolbar_right_layout);
        if (visible) {
            ImageView icon3 = (ImageView) findViewById(R.id.main_toolbar_icon3);
            ImageView icon2 = (ImageView) findViewById(R.id.main_toolbar_icon2);
            ImageView icon1 = (ImageView) findViewById(R.id.main_toolbar_icon);
            TextView text1 = (TextView) findViewById(R.id.main_toolbar_msg_icon_text);
            // Icon1 and its count text are reset to hidden first, so a badge from the previously
            // shown type cannot remain.
            text1.setVisibility(View.GONE);
            icon1.setVisibility(View.GONE);
            icons.setTag(pageType);
            
            if (pageType == 0) {
                icon1.setVisibility(View.VISIBLE);
                icon2.setVisibility(View.GONE);
                icon3.setVisibility(View.GONE);
                icon1.setImageDrawable(getDrawable(R.drawable.icon_alarm));
                // The notification count comes from the session balance; a null or zero value
                // leaves the count text hidden and without a click listener.
                Integer credits = SessionState.DEFAULT.balance.getNotificationCount();
                // One listener instance serves both the icon and its count text, so a tap on
                // either does the same thing.
                ChatClickListener chatListener = new ChatClickListener(this, text1, 0);
                icon1.setOnClickListener(chatListener);

                if (credits != null && credits > 0) {
                    text1.setText(String.valueOf(credits));
                    text1.setVisibility(View.VISIBLE);
                    text1.setOnClickListener(chatListener);
                }
            }
            else {
                // Groups icon is hidden when the package name matches this constant and shown with
                // its own listener in other builds.
                if ("com.mobile.android.eris".equals(((MainActivity) AppState.getInstance().activity).getPackageName())) {
                    icon3.setVisibility(View.GONE);
                }
                else {
                    icon3.setImageDrawable(getDrawable(R.drawable.icon_groups));
                    icon3.setVisibility(View.VISIBLE);
                    icon3.setOnClickListener(new MenuClickListener(this, 0));
                }

                icon2.setVisibility(View.VISIBLE);
                icon2.setImageDrawable(getDrawable(R.drawable.icon_toplist_trophy));
                icon2.setOnClickListener(new MenuClickListener(this, 1));
            
                // The invitation icon appears only when EffectsHelper reports a positive recent
                // count; that count is shown as text and also kept as an Integer tag on the text
                // view.
                int unreadNotifications = EffectsHelper.Companion.getRecentCount();
                if (unreadNotifications > 0) {
                    icon1.setImageDrawable(getDrawable(R.drawable.icon_invitation));
                    text1.setText(String.valueOf(unreadNotifications));
                    icon1.setVisibility(View.VISIBLE);
                    text1.setVisibility(View.VISIBLE);
                    text1.setTag(unreadNotifications);

                    // The listener gets the group, icon and text so it can update them itself.
                    ClickActionListener listener = new ClickActionListener(this, icons, icon1, text1, 6);
                    icon1.setOnClickListener(listener);
                    text1.setOnClickListener(listener);
                }
                else {
                    icon1.setVisibility(View.GONE);
                }
            }
            icons.setVisibility(View.VISIBLE);
        }
        else {
            icons.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the live-stream filter popup and makes imageView open it. Dividers between menu
     * groups are turned on only from Android P, where that API exists. The country item shows the
     * account note when it is not blank, and the package name decides whether the gender items or
     * the games item are hidden.
     */
    public final void showLiveStreamsMenu(ImageView imageView) {
        PopupMenu popupMenu = ViewHelper.createPopupMenu(this, imageView);
        popupMenu.inflate(R.menu.livestreams_topright_menu);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            popupMenu.getMenu().setGroupDividerEnabled(true);
        }
        
        MenuItem countryItem = popupMenu.getMenu().findItem(R.id.broadcast_menu_mycountry);
        Booking account = SessionState.DEFAULT.account;
        if (account != null && !AppUtils.isBlank(account.getNote())) {
            countryItem.setTitle(SessionState.DEFAULT.account.getNote());
        }
        
        String packageName = ((MainActivity) AppState.getInstance().activity).getPackageName();
        if ("com.mobile.android.eris".equals(packageName)) {
            popupMenu.getMenu().findItem(R.id.broadcast_menu_girls).setVisible(false);
            popupMenu.getMenu().findItem(R.id.broadcast_menu_guys).setVisible(false);
        }
        else {
            popupMenu.getMenu().findItem(R.id.broadcast_menu_games).setVisible(false);
        }

        // Icons are set on all five items, including ones hidden above; hidden items simply do not
        // show them.
        ViewHelper.setMenuItemIcon(popupMenu.getMenu(), R.id.broadcast_menu_girls, R.drawable.icon_gender_female, 8, Color.WHITE);
        ViewHelper.setMenuItemIcon(popupMenu.getMenu(), R.id.broadcast_menu_guys, R.drawable.icon_gender_male, 8, Color.WHITE);
        ViewHelper.setMenuItemIcon(popupMenu.getMenu(), R.id.broadcast_menu_mycountry, R.drawable.icon_geo_location, 8, R.color.monsoon);
        ViewHelper.setMenuItemIcon(popupMenu.getMenu(), R.id.broadcast_menu_games, R.drawable.icon_games, 7, Color.WHITE);
        ViewHelper.setMenuItemIcon(popupMenu.getMenu(), R.id.broadcast_menu_all, R.drawable.icon_profile_grid, 6, R.color.monsoon);

        popupMenu.setOnMenuItemClickListener(new BroadcastMenuClickListener());
        imageView.setOnClickListener(new ShowMenuClickListener(popupMenu, 0));
    }

    /**
     * Replaces the drawer's follow area with a fresh profile summary of the current account,
     * marked with "true" under the action_follow tag key; any failure, such as a missing
     * container, is reported.
     */
    public final void updateFollowLayout() {
        try {
            ViewGroup scheduleLayout = (ViewGroup) findViewById(R.id.nav_follow_layout);
            
            View view = ViewHelper.createProfileSummaryView(
                BaseMainActivity.this, SessionState.DEFAULT.account, "U");
            view.setTag(R.id.action_follow, "true");
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, 
                FrameLayout.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);

            scheduleLayout.removeAllViews();
            scheduleLayout.addView(view);
        }
        catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    /**
     * Pushes new counts to every place that shows them: the live broadcast screen's new-message
     * count if that activity is in the stack with a controller, an UpdateUserActivity's bottom bar
     * when it is on top, and this activity's bottom bar.
     */
    public final void updateBadges(final Counter balance) {
        BroadcastPanel controller;
        LiveVideoBroadcastActivity activity = ActivityStack.findActivityByClass(LiveVideoBroadcastActivity.class);
        if (activity != null) {
            controller = activity.broadcastController;
            if (controller != null) {
                int newMessageCount = balance.getMessageCount();
                controller.updateNewMessageCount(newMessageCount);
            }
        }

        BaseActivity top = ActivityStack.getTopActivity();
        // UpdateUserActivity has its own bottom bar, so it is updated in addition to this
        // activity's one.
        if (top instanceof UpdateUserActivity) updateBottomDots(top, balance);
        BaseMainActivity.updateBottomDots(this, balance);
    }

    /**
     * Sets the message and story badges on the given activity's bottom bar. Nothing happens for a
     * null balance or an activity without a bottom bar, and the story badge is skipped for the two
     * package names checked here.
     */
    public static void updateBottomDots(BaseActivity activity, final Counter balance) {
        // Unread messages and unread stories
        if (balance != null && activity.findViewById(R.id.main_bottom_bar) != null) {
            TextView msgDot = (TextView) activity.findViewById(R.id.main_bottom_msg_dot);
            setBadgeCount(msgDot, balance.getMessageCount());
            
            // The package name is read from AppState's main activity, not from the activity passed
            // in.
            Context context = (MainActivity) AppState.getInstance().activity;
            if (!("com.erra.social".equals(context.getPackageName()) ||
                  "com.erra.social.web".equals(context.getPackageName()))) {
                TextView storyDot = (TextView) activity.findViewById(R.id.main_bottom_stories_dot);
                setBadgeCount(storyDot, balance.getStoryCount());
            }
        }
    }

    /**
     * Null arguments fall back to this activity's default toolbar icon views. runOnUiThread runs
     * the ActionRunnable directly when called on the UI thread and posts it otherwise, so this may
     * be called from any thread.
     */
    public final void updateToolbarItems(final View container, final ImageView iconView, final TextView iconText) {
        final View containerView = (container == null) ? findViewById(R.id.main_toolbar_right_layout) : container;
        final ImageView icon = (iconView == null) ? (ImageView) findViewById(R.id.main_toolbar_icon) : iconView;
        final TextView text = (iconText == null) ? (TextView) findViewById(R.id.main_toolbar_msg_icon_text) : iconText;

        runOnUiThread(new ActionRunnable(27, containerView, icon, text));
    }

    /**
     * Expands the main activity's app bar to its top position. It does nothing without a
     * registered main activity, app bar or scroll behavior, and nothing while the story post
     * layout or the story toolbar's left layout is visible.
     */
    public static void resetAppBarScroll() {
        MainActivity activity = (MainActivity) AppState.getInstance().activity;
        if (activity != null) {
            AppBarLayout appBarLayout = (AppBarLayout) activity.findViewById(R.id.appbarLayout);
            if (appBarLayout != null) {
                CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
                AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) lp.getBehavior();
                if (behavior != null) {
                    StoryToolbarController storyController = StoryToolbarController.getInstance();
                    // Story views are looked up lazily on first use, before their visibility is
                    // read.
                    if (storyController.storyPostLayout == null) {
                        storyController.findViews();
                    }
                    if (storyController.storyPostLayout.getVisibility() != View.VISIBLE && 
                        storyController.toolbarLeftLayout.getVisibility() != View.VISIBLE) {
                        // Offset 0 puts the app bar fully expanded; the following 1-pixel nested
                        // pre-scroll with a null target runs the behavior once more, and its
                        // consumed array is discarded.
                        behavior.setTopAndBottomOffset(0);
                        behavior.onNestedPreScroll((CoordinatorLayout) appBarLayout.getParent(), appBarLayout, null, 0, 1, new int[2]);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the drawer's recent-contacts strip from the cached chat list, showing up to 5 round
     * avatars with unread badges. The strip is hidden and the cache cleared when the pin setting
     * is "false" or the list is empty. It returns early when the buildContactsTag signature equals
     * the one stored on the cached layout.
     */
    public final void updateLastContacts() {
        try {
            View historyLayout;
            ViewGroup contactLayout = (ViewGroup) findViewById(R.id.nav_contact_layout);

            String sp = ((ImageLoader) MainActivity.session.preferences).getSetting("AUTOMATICALLY_PIN_CONTACTS");
            boolean showPinnedContacts = "false".equals(sp);
            
            ChatMessageList chatList = DataCacheManager.getInstance().getMatchList();
            // A "false" pin setting hides the strip, matching the "show" title that
            // updatePinContactsItem gives in that case.
            if (showPinnedContacts || chatList == null || CollectionUtils.isEmpty(chatList.getItems())) {
                contactLayout.removeAllViews();
                contactLayout.setVisibility(View.GONE);
                lastContactsLayout = null;
                return;
            }

            if (lastContactsLayout == null) {
                lastContactsLayout = getViewFromLayout(R.layout.last_contacts, null);
            }
            
            int c = 0;
            contactLayout.setVisibility(View.VISIBLE);

            String tag = buildContactsTag(chatList);
            String tagStr = (lastContactsLayout.getTag() != null) ? ((String)lastContactsLayout.getTag()) : null;
            // The signature holds sender ids and unread counts, so a change in any shown contact's
            // unread count also forces a rebuild.
            if (tagStr == null || !tagStr.equals(tag)) {
                lastContactsLayout.setTag(tag);
                // A second tag marks this layout as the contacts list under the contact_list_title
                // key.
                lastContactsLayout.setTag(R.id.contact_list_title, "contacts");

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                lastContactsLayout.setLayoutParams(params);

                contactLayout.removeAllViews();
                contactLayout.addView(lastContactsLayout);

                // Old bubbles are removed before new ones are added, so the strip never holds
                // duplicates.
                historyLayout = (LinearLayout) lastContactsLayout.findViewById(R.id.nav_header_last_contacts);
                ((LinearLayout) historyLayout).removeAllViews();
            }
            else {
                return;
            }

            // Bubble sizes: 40dp avatar, 14dp badge, 7dp gap to the next bubble and 2dp ring
            // padding, converted to pixels once before the loop.
            int bubbleSize = AppUtils.dpToPx(this, 40);
            int bubbleTextSize = AppUtils.dpToPx(this, 14);
            int bubbleMiddle = AppUtils.dpToPx(this, 7);
            int bubblePadding = AppUtils.dpToPx(this, 2);
            
            for (ChatItem contact : (List<ChatItem>) chatList.getItems()) {
                RelativeLayout view = new RelativeLayout(this);
                view.setPadding(bubblePadding, bubblePadding, bubblePadding, bubblePadding);
                view.setBackgroundResource(R.drawable.circle_background_orange);

                ImageView contactImg = new ImageView(this);
                RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(bubbleSize, bubbleSize);
                contactImg.setLayoutParams(imgParams);
                view.addView(contactImg);

                RelativeLayout wrapper = new RelativeLayout(this);
                LinearLayout.LayoutParams wrapperParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
                wrapperParams.rightMargin = bubbleMiddle;
                wrapper.setLayoutParams(wrapperParams);

                wrapper.addView(view);

                // Unread count for the contact's sender, looked up by booking id in the chat
                // window.
                int unreadCount = ChatWindow.getInstance().getUnreadCount(contact.getMessage().getSender().getBookingId());
                TextView unreadText = new TextView(this);
                if (unreadCount > 0) {
                    String unreadTextStr = String.valueOf(unreadCount);
                    unreadText.setText(unreadTextStr);
                    unreadText.setTextColor(getResources().getColor(R.color.white));
                    unreadText.setGravity(Gravity.CENTER);
                    unreadText.setBackground(getDrawable(R.drawable.round_red_bg));
                    unreadText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);
                    RelativeLayout.LayoutParams markParams = new RelativeLayout.LayoutParams(bubbleTextSize, bubbleTextSize);
                    // The badge starts three quarters of the avatar size right and down; for an 80
                    // px avatar it sits at 60 px, 60 px, overlapping the lower-right edge.
                    markParams.leftMargin = markParams.topMargin = (bubbleSize * 3) / 4;
                    unreadText.setLayoutParams(markParams);
                    wrapper.addView(unreadText);
                }

                ((ImageLoader) MainActivity.session.context).loadProfileImage(
                        contact.getMessage().getSender(), "smallImage=true&circle=true", contactImg, "circle");

                ((LinearLayout) historyLayout).addView(wrapper);
                // The sender is stored as the wrapper's tag; isInLastContacts reads these tags
                // back to find shown contacts.
                wrapper.setTag(contact.getMessage().getSender());
                // The unread TextView is passed even when it was never added, which happens when
                // the count is zero.
                wrapper.setOnClickListener(new ChatClickListener(BaseMainActivity.this, unreadText, 1));

                c++;
                // This limit of 5 must match buildContactsTag's limit, so that the signature
                // covers exactly the bubbles shown.
                int maxContacts = 5;
                if (c >= maxContacts) break;
            }
        }
        catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    /**
     * Builds a change signature of "bookingId-unreadCount," for up to the first 5 chat items, for
     * example "12-3,40-0," for ids 12 and 40 with 3 and 0 unread. It returns null when the items
     * are null or empty.
     */
    public static String buildContactsTag(ChatMessageList chatList) {
        String tag = null;
        if (chatList.getItems() != null && chatList.getItems().size() > 0) {
            StringBuffer s = new StringBuffer();
            int c = 0;
            
            for (ChatItem contact : (List<ChatItem>) chatList.getItems()) {
                int unreadCount = ChatWindow.getInstance().getUnreadCount(contact.getMessage().getSender().getBookingId());
                s.append(contact.getMessage().getSender().getBookingId() + "-" + unreadCount + ",");
                c++;
                
                int maxContacts = 5;
                if (c >= maxContacts) break;
            }
            tag = s.toString();
        }
        return tag;
    }

    /**
     * Adds the status bar height as the header's top margin only once; the "header-set" tag marks
     * the header as done, so later calls leave the margin alone. Failures are reported.
     */
    public static void applyHeaderTopMargin(BaseMainActivity activity, View headerView) {
        try {
            ViewGroup headerLayout = (ViewGroup) headerView.findViewById(R.id.nav_sidebar_header_layout);
            if (headerLayout != null && headerLayout.getTag() == null) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerLayout.getLayoutParams();
                params.topMargin = AppUtils.getStatusBarHeight(ApplicationExt.getApplication().getApplicationContext());
                headerLayout.setLayoutParams(params);
                headerLayout.setTag("header-set");
            }
        }
        catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    /**
     * Fills the drawer header for the current account, inflating the layout first if the drawer is
     * missing and stopping if it is still missing. It then wires the header buttons and refreshes
     * the toolbar, the bottom bar and the matches and calls items from the cache.
     */
    public final void updateNavHeader() {
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        if (navigationView == null) {
            initLayout();
            navigationView = (NavigationView) findViewById(R.id.nav_view);
        }

        if (navigationView == null) return;
        View headerView = navigationView.getHeaderView(0);

        LinearLayout userEditContainer = (LinearLayout) headerView.findViewById(R.id.usedEditContainer);
        ImageView imgEdit = (ImageView) headerView.findViewById(R.id.userImageEdit);
        TextView userName = (TextView) headerView.findViewById(R.id.userProfileName);
        LinearLayout userVipLayout = (LinearLayout) headerView.findViewById(R.id.userVipLayout);
        LinearLayout userStoryLayout = (LinearLayout) headerView.findViewById(R.id.userStoryLayout);
        TextView vipUpgradeText = (TextView) headerView.findViewById(R.id.vip_upgrade_text);

        setupProfileImage(false);

        String userProfileText = SessionState.DEFAULT.account.getName();
        // Names longer than 15 characters are cut to 15 followed by "."; for example a
        // 20-character name becomes its first 15 characters plus ".", shown as "<name>, <age>".
        if (userProfileText != null && userProfileText.length() > 15) {
            userProfileText = userProfileText.substring(0, 15) + ".";
        }

        ViewHelper.applyTextFix(userName);
        userName.setText(userProfileText + ", " + SessionState.DEFAULT.account.getAge());

        MainActivity activity = (MainActivity) this;
        userEditContainer.setOnClickListener(new MainMenuClickListener(activity, 0));
        imgEdit.setOnClickListener(new MainMenuClickListener(activity, 1));
        userVipLayout.setOnClickListener(new MainMenuClickListener(activity, 2));
        userStoryLayout.setOnClickListener(new MainMenuClickListener(activity, 3));
        
        // The VIP upgrade text is hidden when isGift is true and otherwise left in whatever state
        // the layout or an earlier call set.
        if (SessionState.DEFAULT.account.isGift()) {
            vipUpgradeText.setVisibility(View.GONE);
        }
        
        ((SelectionManager) MainActivity.session.selectionManager).switchToolbar(R.id.main_toolbar);
        setupBottomBar(this);
        updateMatchesMenuItem(navigationView, null);
        updateCallsMenuItem(navigationView, null);
    }

    /**
     * Loads the account photo into the drawer header, tags it with the account's parent id and
     * attaches the shared click listener. It then refreshes the bottom-bar avatar of the top
     * activity and, when that top is not a main-screen activity, of the main activity too.
     */
    public final void setupProfileImage(boolean showWaitingImage) {
        try {
            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            View headerView = navigationView.getHeaderView(0);

            ImageViewObserver img = (ImageViewObserver) headerView.findViewById(R.id.navProfileImageView);
            img.setImageChangeListener(new NoOpCallbacks());

            ((ImageLoader) MainActivity.session.context).loadProfileImage(
                SessionState.DEFAULT.account, "mobileApp=true", img, "circle");
            img.setTag(R.id.account_profile_photo, SessionState.DEFAULT.account.getParentId());
            img.setOnClickListener(profileImageClickListener);

            BaseActivity top = ActivityStack.getTopActivity();
            // When a PhotoActivity is on top, the UpdateUserActivity found in the stack is used
            // instead, so its bottom avatar is the one updated.
            if (top instanceof PhotoActivity) top = ActivityStack.findActivityByClass(UpdateUserActivity.class);
            
            loadBottomAvatar(top, null);
            if (!(top instanceof BaseMainActivity)) {
                loadBottomAvatar((MainActivity) AppState.getInstance().activity, null);
            }
        }
        catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    /**
     * Loads the small round account photo into the bottom settings slot. It returns for the
     * package name checked here or a null activity, and a null imageView falls back to the
     * activity's settings icon. A parent id that is null or -1 gets a circular background behind
     * the photo; any other value clears it.
     */
    public final void loadBottomAvatar(BaseActivity activity, ImageView imageView) {
        try {
            if ("com.mobile.android.eris".equals(((MainActivity) AppState.getInstance().activity).getPackageName()) || activity == null) return;
            if (imageView == null) imageView = (ImageView)activity.findViewById(R.id.main_bottom_settings);
                    
            if (imageView != null) {
                if (SessionState.DEFAULT.account.getParentId() == null || (SessionState.DEFAULT.account.getParentId().equals(-1L))) {
                    imageView.setBackground(getDrawable(R.drawable.background_circle_darkwhite));
                }
                else {
                    imageView.setBackground(null);
                }

                ((ImageLoader) MainActivity.session.context).loadProfileImage(
                        SessionState.DEFAULT.account, "smallImage=true&circle=true", imageView, "circle");
            }
        } catch (Exception ex) {
            CrashReporter.instance.report(ex);
        }
    }

    /**
     * For builds with a different package name, moves the icon from centered to top-centered with
     * a 6dp top margin, shows its title and sets its mark to 2dp high. In the matching build only
     * the title is hidden.
     */
    public static void layoutBottomIcon(BaseActivity activity, ImageView imageView, int textViewId, int markId) {
        TextView title = (TextView) activity.findViewById(textViewId);
        if ("com.mobile.android.eris".equals(((MainActivity) AppState.getInstance().activity).getPackageName())) {
            title.setVisibility(View.GONE);
        }
        else {
            title.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            params.removeRule(RelativeLayout.CENTER_IN_PARENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.topMargin = AppUtils.dpToPx(activity, 6);
            // The original width is cached in a tag on the first call, so repeated calls shrink
            // from that width and not from an already shrunk one; with a 100 px original and 2dp
            // equal to 4 px, every call yields 96 px.
            if (imageView.getTag(R.id.main_bottom_bar) == null) {
                imageView.setTag(R.id.main_bottom_bar, params.width);
            }

            params.width = params.height = (Integer) imageView.getTag(R.id.main_bottom_bar) - AppUtils.dpToPx(activity, 2);
            imageView.setLayoutParams(params);

            FrameLayout mark = (FrameLayout)activity.findViewById(markId);
            ViewGroup.LayoutParams markParams = mark.getLayoutParams();
            markParams.height = AppUtils.dpToPx(activity, 2);
            mark.setLayoutParams(markParams);
        }
    }

    /**
     * Lays out and wires the bottom bar of the given activity, which may be this one or an
     * UpdateUserActivity. Views are looked up in that activity, but the click listeners are bound
     * to this one. For an UpdateUserActivity it also highlights the settings icon, closes this
     * activity's drawer and clears selectedPageId.
     */
    public final void setupBottomBar(BaseActivity activity) {
        try {
            boolean isUpdateUser = activity instanceof UpdateUserActivity;
            View layout = activity.findViewById(R.id.main_bottom_bar);
            if (layout != null) {
                ImageView searchImg = (ImageView) activity.findViewById(R.id.main_bottom_search);
                ImageView bcastImg = (ImageView) activity.findViewById(R.id.main_bottom_broadcast);
                ImageView msgImg = (ImageView) activity.findViewById(R.id.main_bottom_msg);
                ImageView storyImg = (ImageView) activity.findViewById(R.id.main_bottom_stories);
                ImageView settingsImg = (ImageView) activity.findViewById(R.id.main_bottom_settings);

                layoutBottomIcon(activity, searchImg, R.id.main_bottom_search_title, R.id.main_bottom_search_mark);
                layoutBottomIcon(activity, bcastImg, R.id.main_bottom_broadcast_title, R.id.main_bottom_broadcast_mark);
                layoutBottomIcon(activity, msgImg, R.id.main_bottom_msg_title, R.id.main_bottom_msg_mark);
                layoutBottomIcon(activity, storyImg, R.id.main_bottom_stories_title, R.id.main_bottom_stories_mark);
                layoutBottomIcon(activity, settingsImg, R.id.main_bottom_settings_title, R.id.main_bottom_settings_mark);

                if (!"com.mobile.android.eris".equals(((MainActivity) AppState.getInstance().activity).getPackageName())) {
                    TextView msgDot = (TextView) activity.findViewById(R.id.main_bottom_msg_dot);
                    RelativeLayout.LayoutParams msgDotParams = (RelativeLayout.LayoutParams) msgDot.getLayoutParams();
                    // In other builds the message badge is pulled 10dp left and 4dp down to fit
                    // the icon moved by layoutBottomIcon.
                    msgDotParams.leftMargin = AppUtils.dpToPx(activity, -10);
                    msgDotParams.topMargin = AppUtils.dpToPx(activity, 4);
                    msgDot.setLayoutParams(msgDotParams);
                }

                ((View) searchImg.getParent()).setOnClickListener(new MenuClickListener(this, 2));
                ((View) bcastImg.getParent()).setOnClickListener(new MenuClickListener(this, 3));
                ((View) msgImg.getParent()).setOnClickListener(new MenuClickListener(this, 4));
                
                if ("com.mobile.android.eris".equals(((MainActivity) AppState.getInstance().activity).getPackageName())) {
                    // The stories slot shows a visitors icon in the matching build and a shorts
                    // icon otherwise, with the same click listener either way.
                    storyImg.setImageDrawable(getDrawable(R.drawable.icon_visitors2));
                }
                else {
                    storyImg.setImageDrawable(getDrawable(R.drawable.icon_video_shorts));
                }
                ((View) storyImg.getParent()).setOnClickListener(new MenuClickListener(this, 5));
                
                ((View) settingsImg.getParent()).setOnClickListener(new UserClickListener(0, this, isUpdateUser));
                // The settings slot shows the account avatar instead of a static icon, subject to
                // loadBottomAvatar's package check.
                loadBottomAvatar(activity, settingsImg);

                if (isUpdateUser) {
                    showSiblingViews(settingsImg);
                    DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                    if (drawer != null) drawer.closeDrawer(GravityCompat.START);
                    this.selectedPageId = -1;
                }
                // The bar's own click listener catches taps that miss the icon containers.
                layout.setOnClickListener(new PaymentTermsClickListener(0));
            }
        }
        catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    /**
     * Removes every bottom-bar highlight, then shows the one for iconText. For each of the five
     * icon wrappers it hides the first two children of the wrapper's parent and the wrapper's own
     * last child, relying on that child order in the layout. Null leaves all five cleared.
     */
    public void highlightClickedBottomIcon(View iconText) {
        try {
            RelativeLayout searchImg = (RelativeLayout) findViewById(R.id.main_bottom_search_wrapper);
            RelativeLayout bcastImg = (RelativeLayout) findViewById(R.id.main_bottom_broadcast_wrapper);
            RelativeLayout msgImg = (RelativeLayout) findViewById(R.id.main_bottom_msg_wrapper);
            RelativeLayout storyImg = (RelativeLayout) findViewById(R.id.main_bottom_stories_wrapper);
            RelativeLayout settingsImg = (RelativeLayout) findViewById(R.id.main_bottom_settings_wrapper);

            ((ViewGroup) searchImg.getParent()).getChildAt(0).setVisibility(View.GONE);
            ((ViewGroup) searchImg.getParent()).getChildAt(1).setVisibility(View.GONE);

            ((ViewGroup) bcastImg.getParent()).getChildAt(0).setVisibility(View.GONE);
            ((ViewGroup) bcastImg.getParent()).getChildAt(1).setVisibility(View.GONE);

            ((ViewGroup) msgImg.getParent()).getChildAt(0).setVisibility(View.GONE);
            ((ViewGroup) msgImg.getParent()).getChildAt(1).setVisibility(View.GONE);

            ((ViewGroup) storyImg.getParent()).getChildAt(0).setVisibility(View.GONE);
            ((ViewGroup) storyImg.getParent()).getChildAt(1).setVisibility(View.GONE);

            ((ViewGroup) settingsImg.getParent()).getChildAt(0).setVisibility(View.GONE);
            ((ViewGroup) settingsImg.getParent()).getChildAt(1).setVisibility(View.GONE);

            searchImg.getChildAt(searchImg.getChildCount()-1).setVisibility(View.GONE);
            bcastImg.getChildAt(bcastImg.getChildCount()-1).setVisibility(View.GONE);
            msgImg.getChildAt(msgImg.getChildCount()-1).setVisibility(View.GONE);
            storyImg.getChildAt(storyImg.getChildCount()-1).setVisibility(View.GONE);
            settingsImg.getChildAt(settingsImg.getChildCount()-1).setVisibility(View.GONE);

            // showSiblingViews reverses the hide pass above for the wrapper that contains
            // iconText.
            showSiblingViews(iconText);
        }
        catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    /**
     * iconText must be a direct child of an icon wrapper; that wrapper's last child and the first
     * two children of its parent are made visible. Null does nothing.
     */
    public static void showSiblingViews(View iconText) {
        if (iconText != null) {
            ViewGroup iconLayout = (ViewGroup) iconText.getParent();
            ((ViewGroup) iconLayout.getParent()).getChildAt(0).setVisibility(View.VISIBLE);
            ((ViewGroup) iconLayout.getParent()).getChildAt(1).setVisibility(View.VISIBLE);

            iconLayout.getChildAt(iconLayout.getChildCount()-1).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the bottom bar only if it is GONE and resets its Y to the value BaseGridController
     * computes; a non-positive value leaves the current Y in place.
     */
    public final void showBottomBar() {
        try {
            View bottomBar = findViewById(R.id.main_bottom_bar);
            if (bottomBar != null && bottomBar.getVisibility() == View.GONE) {
                bottomBar.setVisibility(View.VISIBLE);
                float defaultY = BaseGridController.computeBottomBarY(bottomBar);
                if (defaultY > 0) {
                    bottomBar.setY(defaultY);
                }
            }
        }
        catch (Exception ex) {
            CrashReporter.instance.report(ex);
        }
    }

    /**
     * Shows the loading overlay with the app launcher icon, chosen by package name and cropped to
     * a circle; it does nothing when the overlay view is missing.
     */
    public final void showLoadingIcon() {
        try {
            View loadingView = findViewById(R.id.app_loading_layout);
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
                ImageView img = (ImageView) findViewById(R.id.app_loading_icon);
                
                // The package check picks one of two launcher mipmaps; the bitmap conversion and
                // circle crop use this package's ImageLoader helpers.
                int iconResource = "com.mobile.android.eris".equals(((MainActivity) AppState.getInstance().activity).getPackageName()) ? 
                    R.mipmap.ic_launcher_eris : 
                    R.mipmap.ic_launcher_erra;

                Drawable appIcon = ((MainActivity) AppState.getInstance().activity).getDrawable(iconResource);
                Bitmap bitmap = com.mobile.eris.activity.ImageLoader.drawableToBitmap(appIcon);
                img.setImageDrawable(com.mobile.eris.activity.ImageLoader.circleDrawable(getApplicationContext(), bitmap));
            }
        }
        catch (Throwable ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    /**
     * Passing null makes the next updateLastContacts inflate a new layout.
     */
    public void setLastContactsLayout(View layout) {
        this.lastContactsLayout = layout;
    }
    
    /**
     * Returns true when a shown recent-contact bubble is tagged with a Booking whose id equals
     * profileId. It checks at most the 5 bubbles built by updateLastContacts and returns false for
     * a null profileId or when no strip is cached.
     */
    public final boolean isInLastContacts(Long profileId) {
        if (lastContactsLayout != null) {
            LinearLayout contactLayout = (LinearLayout) lastContactsLayout.findViewById(R.id.nav_header_last_contacts);
            if (contactLayout != null && contactLayout.getChildCount() > 0) {
                for (int i = 0; i < contactLayout.getChildCount(); i++) {
                    View child = contactLayout.getChildAt(i);
                    if (child.getTag() != null && (child.getTag() instanceof Booking)) {
                        Booking last = (Booking) child.getTag();
                        if (profileId != null && profileId.equals(last.getBookingId())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public final void showHelpDialog() {
        try {
            // A stored dialog that is not showing is shown again as it is; if it is showing, a new
            // dialog is built and replaces the field.
            if (this.helpDialog != null && !this.helpDialog.isShowing()) {
                this.helpDialog.show();
                return;
            }
            
            final AlertDialog.Builder dialogBuilder = 
                new AlertDialog.Builder(this, R.style.RoundedDialogNoTitle);

            // The cancel button is the only button, and the dialog stays cancelable by the back
            // key.
            dialogBuilder.setNegativeButton(AppUtils.getString(R.string.general_cancel), new DialogDismissListener(9));

            // Setup contents
            LayoutInflater inflater = getLayoutInflater();
            final View contentsView = inflater.inflate(R.layout.app_help_dialog_view, null);

            TextView faqNameView = (TextView) contentsView.findViewById(R.id.app_help_faq_name);
            TextView supportNameView = (TextView) contentsView.findViewById(R.id.app_help_support_name);
            ImageView supportPhotoView = (ImageView) contentsView.findViewById(R.id.app_help_support_photo);

            // Name and photo come from the support user in the session settings, read each time a
            // dialog is built.
            supportNameView.setText(SessionState.DEFAULT.settings.getSupportUser().getName());

            ViewHelper.underlineText(faqNameView);
            ViewHelper.underlineText(supportNameView);

            ((ImageLoader) MainActivity.session.context).loadProfileImage(
                SessionState.DEFAULT.settings.getSupportUser(), "smallImage=true", supportPhotoView, "circle");

            // Set callbacks for click events
            faqNameView.setOnClickListener(new MenuClickListener(this, 7));
            ((View) supportNameView.getParent()).setOnClickListener(new MenuClickListener(this, 8));

            dialogBuilder.setView(contentsView);
            // The built dialog is kept so the next call can show it again without rebuilding.
            this.helpDialog = dialogBuilder.create();
            helpDialog.show();
        }
        catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }
}
