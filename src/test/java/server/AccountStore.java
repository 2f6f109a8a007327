package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The account tests' view of the stand-in server: what reached a user outside the app (texts in
 * the outbox), what the server keeps of an account, and what its moderators ask of it.
 */
public final class AccountStore {

    private AccountStore() {
    }

    /** The texts sent to an address (an e-mail, or a phone number ending in these digits), oldest first. */
    public static List<String> outbox(String address) {
        Store store = StandInServer.store;
        synchronized (store) {
            List<String> texts = new ArrayList<>();
            for (Map.Entry<String, List<String>> box : store.outbox.entrySet())
                if (box.getKey().equals(address) || box.getKey().endsWith(address)) texts.addAll(box.getValue());
            return texts;
        }
    }

    /** The account's push token and verification states: firebaseToken, phoneVerified, photoVerified. */
    public static Map<String, String> account(String email) {
        Store store = StandInServer.store;
        synchronized (store) {
            Store.User u = store.findByLogin(email);
            Map<String, String> fields = new HashMap<>();
            fields.put("firebaseToken", u.firebaseToken);
            fields.put("phoneVerified", u.phoneVerified);
            fields.put("photoVerified", u.photoVerified);
            return fields;
        }
    }

    /** The server's moderators ask the account to verify its phone (phoneVerified "RQ"). */
    public static void requirePhoneVerification(String email) {
        Store store = StandInServer.store;
        synchronized (store) {
            store.findByLogin(email).phoneVerified = "RQ";
        }
    }

    /** The server offers a newer version of the app. */
    public static void offerAppVersion(int versionCode) {
        Store store = StandInServer.store;
        synchronized (store) {
            store.lastAppVersionCode = versionCode;
        }
    }

    /** The server makes the account an admin (membership "L"), as its moderators are. */
    public static void makeAdmin(String email) {
        Store store = StandInServer.store;
        synchronized (store) {
            store.findByLogin(email).membership = "L";
        }
    }
}
