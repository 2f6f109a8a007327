/*
 * Holds MainActivity's per-session service objects: remote client, location helper, storage,
 * session manager, in-app notifier, toolbar manager and timers. init creates only the ones that
 * are null, so repeated calls keep the existing instances, and reset drops all of them so the next
 * init builds fresh ones. The setters allow replacement; BaseLoader, for example, swaps in a
 * list's own toolbar manager on a long press.
 */
package com.mobile.eris.common;

import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.alert.InsideNotifier;
import com.mobile.eris.misc.AppStorage;
import com.mobile.eris.remote.Client;

import app.util.LocationHelper;

public class Delegator {

    /**
     * Remote client shared by ConfigLoader and SessionManager; null before init and after reset.
     */
    Client client = null;
    InsideNotifier insideNotifier = null;
    LocationHelper geo = null;
    AppStorage appStorage = null;
    Timers timers = null;
    /**
     * The currently active toolbar manager, which starts as a default one from init and is
     * replaced when a list row is long-pressed.
     */
    ToolBarManager toolBarManager = null;
    SessionManager sessionManager = null;

    public Delegator () {
    }

    public void reset() {
        this.client = null;
        this.geo = null;
        this.appStorage = null;
        this.timers = null;
        this.toolBarManager = null;
        this.sessionManager = null;
        this.insideNotifier = null;
    }

    /**
     * Every getter returns null for a member until this runs, and again after reset until it runs
     * once more.
     */
    public void init(MainActivity mainActivity) {
        if (this.client == null) {
            this.client = new Client(mainActivity);
        }
        if (this.geo == null) {
            this.geo = new LocationHelper(0);
        }
        if (this.appStorage == null) {
            this.appStorage = new AppStorage(mainActivity);
        }
        if (this.sessionManager == null) {
            this.sessionManager = new SessionManager(mainActivity);
        }
        if (this.insideNotifier == null) {
            this.insideNotifier = new InsideNotifier(mainActivity);
        }
        if (this.toolBarManager == null) {
            // The default toolbar manager has no adapter and no loader, until a list's own manager
            // is set through setToolBarManager.
            this.toolBarManager = new ToolBarManager();
            this.toolBarManager.initToolBar(null, null);
        }
        if (this.timers == null) {
            this.timers = new Timers();
        }

    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public LocationHelper getGeo() {
        return geo;
    }

    public void setGeo(LocationHelper geo) {
        this.geo = geo;
    }

    public AppStorage getAppStorage() {
        return appStorage;
    }

    public void setAppStorage(AppStorage appStorage) {
        this.appStorage = appStorage;
    }

    public Timers getTimers() {
        return timers;
    }

    public void setTimers(Timers timers) {
        this.timers = timers;
    }

    public ToolBarManager getToolBarManager() {
        return toolBarManager;
    }

    public void setToolBarManager(ToolBarManager toolBarManager) {
        this.toolBarManager = toolBarManager;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public void setSessionManager(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    public InsideNotifier getInsideNotifier() {
        return insideNotifier;
    }

    public void setInsideNotifier(InsideNotifier insideNotifier) {
        this.insideNotifier = insideNotifier;
    }

}
