package com.mobile.eris.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.base2.ConfigCallback;
import app.base2.LoginTask;
import app.base2.UserSettings;
import app.base2.SelectionManager;
import app.base2.ServerConfigLoader;
import app.base2.SessionState;
import app.storage.ImageLoader;
import app.util.CrashReporter;
import app.util.DeviceInfo2;
import app.util.LocationHelper;
import app.util.VersusSession;

import com.mobile.android.eris.R;
import com.mobile.eris.common.Delegator;
import com.mobile.eris.custom.CustomTabLayout;
import com.mobile.eris.misc.ApplicationExt;
import com.mobile.eris.model.Counter;
import com.mobile.eris.model.MatchList;
import com.mobile.eris.profile.MainPagerSetup;
import com.mobile.eris.socket.WebSocket;

/**
 * The launcher screen and the holder of the app's one object graph. Every static holder below
 * (services, session, appState, ... under the names its callers use) is the same VersusSession,
 * whose fields hand out the request dispatcher / preferences / image loader (app.storage.ImageLoader),
 * the LoginTask, the LocationHelper, the config state and the toolbar selection manager.
 * ActivityStack.pushActivity puts this activity into CallbackTask.getInstance().payload. It loads
 * the server config, binds the socket service, and logs in (LoginTask.autoLogin opens LoginActivity
 * when there is no stored session).
 */
public class MainActivity extends BaseMainActivity {

    public static VersusSession services;
    public static VersusSession session;
    public static VersusSession appState;
    public static VersusSession components;
    public static VersusSession instance;
    public static VersusSession loader;
    public static VersusSession serviceHub;
    public static VersusSession loaders;
    public static VersusSession versusSession;
    public static VersusSession core;
    public static VersusSession registry;
    public static VersusSession holder;
    public static VersusSession requestHub;
    public static VersusSession loaderHolder;
    public static VersusSession appHolder;
    public static VersusSession imageHolder;
    public static VersusSession serviceRegistry;
    public static VersusSession appServices;
    public static VersusSession preferenceHolder;
    public static VersusSession controller;
    public static VersusSession managers;
    public static VersusSession imageLoaderHolder;
    public static VersusSession globals;
    public static VersusSession sharedState;
    public static VersusSession callController;
    public static VersusSession storage;
    public static VersusSession shared;
    public static VersusSession appStorage;
    public static VersusSession appComponents;
    public static VersusSession contentHolder;
    public static VersusSession serverCore;
    public static VersusSession helper;
    public static VersusSession current;
    public static VersusSession singleton;
    public static VersusSession appController;

    public WebSocket webSocket;
    public boolean bound;
    public MainServiceConnection serviceConnection;
    /**
     * A request waiting for the main page; BaseActivity.onResume refreshes the feed while one is set.
     */
    public Object pendingRequest;
    public app.base2.BaseItemAdapter feedController;
    private Delegator delegator;

    /**
     * Builds the object graph once per process and points every holder at it.
     */
    public static void initServices() {
        VersusSession graph = new VersusSession();
        ImageLoader app = ImageLoader.getInstance();
        graph.actionHandler = graph.config = graph.context = graph.controller = graph.dispatcher = app;
        graph.executor = graph.imageLoader = graph.imageService = graph.images = graph.instance = app;
        graph.loadManager = graph.loader = graph.mainLoader = graph.media = graph.mediaService = app;
        graph.persistenceManager = graph.preferenceService = graph.preferences = graph.prefs = app;
        graph.requestClient = graph.requestController = graph.requestDispatcher = graph.requestHolder = app;
        graph.requestLoader = graph.requestManager = graph.requestService = graph.requester = graph.requests = app;
        graph.rootFragment = graph.secondaryLoader = graph.settings = graph.settingsHandler = app;
        graph.settingsStore = graph.shared = graph.storage = graph.storageLoader = graph.store = app;
        graph.storeLoader = graph.taskService = graph.navigator = graph.shopManager = app;
        graph.actionCallback = graph.mediaHandler = graph.imageHandler = app;
        LoginTask loginTask = new LoginTask();
        graph.timer = graph.loginTask = loginTask;
        graph.configState = new ConfigCallback();
        graph.userSettings = UserSettings.getInstance();
        SelectionManager selectionManager = new SelectionManager();
        selectionManager.toolbarId = R.id.main_toolbar;
        selectionManager.selectToolbarId = R.id.action_toolbar;
        graph.selectionManager = selectionManager;
        // The in-app alert controller the 5 s timer pumps (DeferredTask 13): its data is the main
        // thread's Handler, its owner the alert shown.
        graph.secondary = new app.call.ActionDispatcher(null, new android.os.Handler(android.os.Looper.getMainLooper()), 13);

        services = session = appState = components = instance = loader = serviceHub = loaders = graph;
        versusSession = core = registry = holder = requestHub = loaderHolder = appHolder = imageHolder = graph;
        serviceRegistry = appServices = preferenceHolder = controller = managers = imageLoaderHolder = graph;
        globals = sharedState = callController = storage = shared = appStorage = appComponents = graph;
        contentHolder = serverCore = helper = current = singleton = appController = graph;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The graph first: BaseActivity.onCreate applies the stored language through it.
        boolean newProcess = services == null;
        if (newProcess) {
            initServices();
        }
        super.onCreate(savedInstanceState);
        try {
            // The location helper asks the activity on top (this one, pushed by the base class)
            // for the location permissions, so it is made once the activity is pushed.
            if (services.locationHelper == null) {
                services.locationHelper = new LocationHelper();
            }
            DeviceInfo2.collectAppInfo(this);
            ApplicationExt.getInstance().installData = DeviceInfo2.appInfoJson;

            initLayout();

            serviceConnection = new MainServiceConnection(this);
            bindService(new Intent(this, WebSocket.class), serviceConnection, Context.BIND_AUTO_CREATE);

            // A new process (also one Android starts again while the user is logged in) takes the
            // stored config and account back before any reply where a stored login logs in by
            // itself (LoginTask.autoLogin).
            ImageLoader prefs = (ImageLoader) services.prefs;
            if (newProcess && !app.util.AppUtils.isNullOrEmpty(prefs.getValue("PASSWORD")) && !"false".equals(prefs.getValue("AUTO_LOGIN"))) {
                ((LoginTask) services.timer).loadSessionData();
            }
            // The config comes first: the login screen and the login read it.
            ((ImageLoader) services.imageLoader).sendRequest(ServerConfigLoader.INSTANCE, 14, false);
        } catch (Throwable ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    @Override
    public void onDestroy() {
        try {
            if (serviceConnection != null) {
                unbindService(serviceConnection);
                serviceConnection = null;
                bound = false;
            }
        } catch (Throwable ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
        super.onDestroy();
    }

    /**
     * ServerConfigLoader calls this once the config is in: without a login in this process (a
     * restored account too), the stored credentials log in, or the login screen opens.
     */
    public void onConfigLoaded() {
        if (!((LoginTask) services.timer).loggedIn) {
            ((LoginTask) services.timer).autoLogin(true);
        }
    }

    /**
     * BaseActivity.onResume calls this each time the main screen comes back: a lost session logs
     * in again once the config is there.
     */
    public void resumeMainState() {
        if (SessionState.DEFAULT.account == null && ((ConfigCallback) services.configState).loaded) {
            ((LoginTask) services.timer).autoLogin(false);
        }
    }

    /**
     * After a login: the drawer header, the bottom bar and the first page (search), and the socket.
     */
    public void showMainScreen(boolean isStart) {
        ApplicationExt.getInstance().userId = SessionState.DEFAULT.account.getUserId();
        updateNavHeader();
        MainPagerSetup.setupMainPager(this, isStart);
        // The main timers of the session (counts, socket monitor, resend, in-app alerts), new on
        // each login; logout (clearSessionState) stops them.
        if (session.state != null) {
            ((app.call.BroadcastOverlay) session.state).stopTimers();
        }
        session.state = new app.call.BroadcastOverlay(0);
        ((app.call.BroadcastOverlay) session.state).startTimers();
        // The sticker and emoji lists under the config's sticker version: ServerConfigLoader syncs
        // them only on a config reload, so a first start on a fresh install gets them here.
        app.ui.StickerManager.instance.syncStickerVersion();
        if (webSocket != null) {
            webSocket.connect(null);
        }
        // the device's push token, until the server has it for this account (FirebaseTokenSync records it)
        try {
            if (!"true".equals(((ImageLoader) services.controller).getString(app.base2.FirebaseTokenSync.firebaseTokenKey()))) {
                com.google.firebase.messaging.FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new app.base2.TaskCallback(this));
            }
        } catch (Throwable ex) {
            CrashReporter.instance.reportSafely(ex, false);
        }
    }

    /**
     * Brings the main screen to the front and shows it.
     */
    public void openHome() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        showMainScreen(true);
    }

    /**
     * Forgets the logged-in state that this screen holds: the login task's account and the socket.
     */
    public void resetSession() {
        LoginTask loginTask = (LoginTask) services.timer;
        loginTask.currentAccount = null;
        loginTask.loggedIn = false;
        if (webSocket != null) {
            webSocket.disconnect();
        }
    }

    /**
     * The sign-up screen opened over this one: no logged-in state is kept while it shows.
     */
    public void onAuthScreenOpened() {
        resetSession();
    }

    public void goToLogin() {
        startActivityForResult(new Intent(this, LoginActivity.class), 5);
    }

    public void attachSocket(WebSocket socket) {
        this.webSocket = socket;
        this.bound = true;
        if (SessionState.DEFAULT.account != null) {
            socket.connect(null);
        }
    }

    public WebSocket getWebSocket() {
        return webSocket;
    }

    public WebSocket getChatService() {
        return webSocket;
    }

    /** While a request waits for the main page, the feed is drawn again (as BaseActivity.onResume does). */
    public void runPendingAction() {
        if (pendingRequest != null && feedController != null) {
            feedController.refresh(null);
        }
    }

    public app.base2.BaseItemAdapter getFeedController() {
        return feedController;
    }

    public void setPageTitle(View page, int titleId) {
        showContent(page, titleId);
    }

    public void setHeaderTitle(View page, int titleId) {
        showContent(page, titleId);
    }

    public void updateCounters(Counter counter) {
        updateBadges(counter);
    }

    public void showMatchList(com.google.android.material.navigation.NavigationView navigationView, MatchList matchList) {
        updateMatchesMenuItem(navigationView, matchList);
    }

    public void updateMatches(com.google.android.material.navigation.NavigationView navigationView, MatchList matchList) {
        updateMatchesMenuItem(navigationView, matchList);
    }

    public void refreshView(View container, android.widget.ImageView icon, android.widget.TextView text) {
        updateToolbarItems(container, icon, text);
    }

    /**
     * After the account changed (name, photo, purchase): the drawer header shows it again.
     */
    public void refreshUser() {
        updateNavHeader();
    }

    public void refreshAccount() {
        updateNavHeader();
    }

    public void refreshProfile(boolean showWaitingImage) {
        updateNavHeader();
    }

    public void refreshContacts() {
        updateLastContacts();
    }

    /**
     * Sends a request through the app's request dispatcher.
     */
    public void fetchFromServer(app.chat.request.ResponseHandler handler, int requestType, boolean showProgress, Object... args) {
        ((ImageLoader) services.imageLoader).sendRequest(handler, requestType, showProgress, args);
    }

    /**
     * The socket service, under the names its callers use for it.
     */
    public WebSocket getRequestManager() {
        return webSocket;
    }

    public WebSocket getMessageStore() {
        return webSocket;
    }

    public WebSocket getMessenger() {
        return webSocket;
    }

    public WebSocket getPopupManager() {
        return webSocket;
    }

    public WebSocket getNotificationHelper() {
        return webSocket;
    }

    public WebSocket getNotifier() {
        return webSocket;
    }

    public WebSocket getChatHandler() {
        return webSocket;
    }

    /**
     * Whether the profile is among the pinned last contacts of the drawer.
     */
    public boolean isInContacts(Long profileId) {
        return isInLastContacts(profileId);
    }

    // ---- the old generation's MainActivity contract

    public Delegator getDelegator() {
        if (delegator == null) {
            delegator = new Delegator();
            delegator.init(this);
        }
        return delegator;
    }

    public void replaceContentView(View contentView, int menuId) {
        showContent(contentView, menuId);
    }

    public CustomTabLayout loadCustomTablayout() {
        return (CustomTabLayout) findViewById(R.id.main_page_tabs);
    }

    public Integer getActiveMenuId() {
        return selectedPageId;
    }

    public void checkSessionActive() {
        getDelegator().getSessionManager().checkSessionActive();
    }

    public void loadNavigationView() throws Exception {
        updateNavHeader();
    }

    public void showNotificationIcons(Counter counter) {
        updateBadges(counter);
    }

    public int getBottomBarHeight() {
        View bottomBar = findViewById(R.id.main_bottom_bar);
        return (bottomBar != null && bottomBar.getVisibility() == View.VISIBLE) ? bottomBar.getHeight() : 0;
    }

    public void resetScrolling() {
        resetAppBarScroll();
    }

    public void createObjects() {
        getDelegator().init(this);
    }

    public void destroySession() throws Exception {
        if (getDelegator().getTimers() != null) {
            getDelegator().getTimers().stopTimers();
            getDelegator().setTimers(null);
        }
        clearSessionState();
    }
}
