package server;

import java.util.ArrayList;
import java.util.List;

/**
 * The people tests' view of the stand-in server: diamonds an account received (what gifts in live
 * broadcasts give it) and the abuse reports the server keeps.
 */
public final class PeopleStore {

    private PeopleStore() {
    }

    public static void receiveDiamonds(String email, int diamonds) {
        Store store = StandInServer.store;
        synchronized (store) {
            store.findByLogin(email).diamonds += diamonds;
        }
    }

    public static int coins(String email) {
        Store store = StandInServer.store;
        synchronized (store) {
            return store.findByLogin(email).coins;
        }
    }

    /** The reports kept, each as its JSON text. */
    public static List<String> reports() {
        Store store = StandInServer.store;
        synchronized (store) {
            List<String> all = new ArrayList<>();
            for (Object report : store.reports) all.add(report.toString());
            return all;
        }
    }
}
