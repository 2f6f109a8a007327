/*
 * Sends a token string to the server and remembers, per user, that the server accepted it.
 * register starts request code 112 through MainActivity.versusSession.requestHolder, and
 * onPreExecute turns the token into the request URL. onPostExecute records success under a
 * user-scoped key and stores that key under FIREBASE_TOKEN_OBTAINED_ACTIVE. The busy flag allows
 * one such request at a time and is cleared when the code-112 response arrives.
 */
package app.base2;

import android.content.Context;

import app.chat.request.ResponseHandler;
import app.storage.ImageLoader;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.VersusSession;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.ServerResponse;

public final class FirebaseTokenSync implements ResponseHandler {
    public static final FirebaseTokenSync INSTANCE = new FirebaseTokenSync();
    /**
     * Set in register and cleared in onPostExecute for code 112; while it is true, further
     * register calls are dropped, not queued.
     */
    public boolean busy = false;
    
    /**
     * Needs a signed-in account; a user id of 42 gives FIREBASE_TOKEN_OBTAINED_42.
     */
    public static String firebaseTokenKey() {
        return "FIREBASE_TOKEN_OBTAINED_" + AppSession.session.account.getUserId();
    }
    
    public final void register(final Context context, final String s, final boolean b) {
        try {
            // When b is true, the key last recorded as active is read and that entry is removed
            // from storage.
            if (b) {
                final ImageLoader imageLoader = new ImageLoader(context);
                final String string = imageLoader.getString("FIREBASE_TOKEN_OBTAINED_ACTIVE");
                if (!AppUtils.isEmpty(string)) {
                    imageLoader.remove(string);
                }
            }
            // The account check comes after the removal step, so removal still runs with no
            // account, but no request is sent.
            if (AppSession.session.account != null && !this.busy) {
                this.busy = true;
                ((ImageLoader)MainActivity.versusSession.requestHolder).execute(this, 112, false, s);
                return;
            }
        }
        catch (Throwable t) {
            CrashReporter.instance.reportSafely(t, true);
        }
    }
    
    @Override
    public final void onPostExecute(final MainActivity mainActivity, final int n, final ServerResponse serverResponse) {
        if (n == 112) {
            // A null or failed response leaves both stored values untouched.
            if (serverResponse != null && serverResponse.isSuccess()) {
                final String firebaseTokenKey = firebaseTokenKey();
                final VersusSession versusSession = MainActivity.versusSession;
                ((ImageLoader)versusSession.controller).put(firebaseTokenKey, "true");
                ((ImageLoader)versusSession.controller).put("FIREBASE_TOKEN_OBTAINED_ACTIVE", firebaseTokenKey);
            }
            // Cleared for any code-112 response, so a failed send lets the next register call try
            // again.
            this.busy = false;
        }
    }
    
    @Override
    public final String onPreExecute(final MainActivity mainActivity, final int n, final Object... array) {
        // The URL ends with "?token=" followed by the token that register passed as the request
        // argument.
        if (n == 112) {
            final StringBuilder sb = new StringBuilder();
            androidx.datastore.preferences.protobuf.a_2.x(R.string.server_save_firebasetoken, new Object[0], sb, "?token=");
            return sb.append(array[0]).toString();
        }
        return null;
    }
}
