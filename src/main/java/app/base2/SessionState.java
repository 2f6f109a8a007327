package app.base2;

import com.mobile.eris.model.AppConfig;
import com.mobile.eris.model.Counter;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.Settings2;

/**
 * Process-wide singleton built eagerly in the static block. balance starts as a non-null empty
 * Counter. account, settings, location and token start null, and isActive starts true.
 * Callers reach the one instance under several names (DEFAULT, instance, ...), and read the
 * signed-in account and the server settings under several field names: setAccount and
 * setSettings write all of them, so every name reads the same object.
 */
public class SessionState {
    public static final SessionState INSTANCE;
    public Booking account;
    public Booking user;
    public Booking currentUser;
    public Booking myProfile;
    public Booking actualAccount;
    public Booking booking;
    public Booking currentBooking;
    public Booking profile;
    public Booking appData;
    public AppConfig settings;
    public AppConfig config;
    public AppConfig server;
    public String sessionId;
    public boolean earningsReloadNeeded;
    public Counter balance;
    public Settings2 location;
    public boolean isActive;
    public boolean isBusy;
    public String token;

    static {
        SessionState sessionState = new SessionState();
        sessionState.account = null;
        sessionState.settings = null;
        sessionState.balance = new Counter();
        sessionState.location = null;
        sessionState.isActive = true;
        sessionState.isBusy = false;
        INSTANCE = sessionState;
    }

    public static final SessionState DEFAULT = INSTANCE;
    public static final SessionState instance = INSTANCE;
    public static final SessionState defaultState = INSTANCE;
    public static final SessionState activeSession = INSTANCE;
    public static final SessionState current = INSTANCE;
    public static final SessionState currentSession = INSTANCE;
    public static final SessionState session = INSTANCE;

    public final void setAccount(Booking account) {
        this.account = account;
        this.user = account;
        this.currentUser = account;
        this.myProfile = account;
        this.actualAccount = account;
        this.booking = account;
        this.currentBooking = account;
        this.profile = account;
        this.appData = account;
    }

    public final void setSettings(AppConfig settings) {
        this.settings = settings;
        this.config = settings;
        this.server = settings;
    }
}
