package app.base2;

import com.mobile.eris.model.AppConfig;
import com.mobile.eris.model.Balance;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.Settings2;

/**
 * Process-wide singleton built eagerly in the static block. balance starts as a non-null empty
 * Balance. account, settings, location and token start null, and isActive starts true.
 */
public final class SessionState {
    public static final SessionState INSTANCE;
    public Booking account;
    public AppConfig settings;
    public Balance balance;
    public Settings2 location;
    public boolean isActive;
    public boolean isBusy;
    public String token;

    static {
        SessionState sessionState = new SessionState();
        sessionState.account = null;
        sessionState.settings = null;
        sessionState.balance = new Balance();
        sessionState.location = null;
        sessionState.isActive = true;
        sessionState.isBusy = false;
        INSTANCE = sessionState;
    }
}
