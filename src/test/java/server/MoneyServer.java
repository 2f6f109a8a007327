package server;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * The money tests' view of the stand-in server: what the stores answer (a test may make them
 * answer paid), which store the app sells through, an account's balances as the server keeps them,
 * diamonds an account received (what gifts in live broadcasts give), and the mail sent to an
 * address.
 */
public final class MoneyServer {

    private MoneyServer() {
    }

    /** The stores (Google Play, Huawei's, the web payment page) answer paid from now on. */
    public static void storesAnswerPaid() {
        MoneyEndpoints.paymentStore = (store, productId, token) -> true;
    }

    /** The stand-in stores, which never answer paid, and Google Play as the store. */
    public static void reset() {
        MoneyEndpoints.paymentStore = MoneyEndpoints.UNPAID;
        MoneyEndpoints.storeType = 0;
    }

    /** The store the server config names (0 Google Play, 50256 Huawei, 1 the web payment page). */
    public static void sellThrough(int storeType) {
        MoneyEndpoints.storeType = storeType;
    }

    private static Store.User user(String email) {
        Store store = StandInServer.store;
        synchronized (store) {
            return store.findByLogin(email);
        }
    }

    public static int coins(String email) {
        return user(email).coins;
    }

    /** Coins the account has (as bought earlier). */
    public static void receiveCoins(String email, int coins) {
        Store store = StandInServer.store;
        synchronized (store) {
            store.findByLogin(email).coins += coins;
        }
    }

    public static int diamonds(String email) {
        return user(email).diamonds;
    }

    public static boolean vip(String email) {
        return MoneyEndpoints.vip(user(email));
    }

    /** Diamonds the account received (from gifts). */
    public static void receiveDiamonds(String email, int diamonds) {
        Store store = StandInServer.store;
        synchronized (store) {
            store.findByLogin(email).diamonds += diamonds;
        }
    }

    /** The server forgets the store orders it credited, so a repeated order would be credited again. */
    public static void forgetOrders() {
        Store store = StandInServer.store;
        synchronized (store) {
            store.bank.orders.clear();
        }
    }

    /** The account's contact filter: messages from VIP members only (what its filter tab saves for a VIP member). */
    public static void onlyVipMayWrite(String email) {
        Store store = StandInServer.store;
        synchronized (store) {
            store.findByLogin(email).settings.put(MoneyEndpoints.VIP_FILTER, "true");
        }
    }

    /** The messages the server keeps from one account to another. */
    public static int messages(String fromEmail, String toEmail) {
        Store store = StandInServer.store;
        synchronized (store) {
            long from = store.findByLogin(fromEmail).id, to = store.findByLogin(toEmail).id;
            int count = 0;
            for (Store.Message m : store.messages) if (m.fromId == from && m.toId == to) count++;
            return count;
        }
    }

    /** The last mail the server sent to the address, or null. */
    public static String lastMail(String address) {
        Store store = StandInServer.store;
        synchronized (store) {
            List<String> mails = store.outbox.get(address);
            return mails == null || mails.isEmpty() ? null : mails.get(mails.size() - 1);
        }
    }

    /** Opens a page as a browser (the app's WebView) would. */
    public static String open(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
