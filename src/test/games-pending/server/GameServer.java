package server;

/**
 * The game tests' view of the stand-in server: an account's diamonds as the server keeps them, and
 * diamonds an account received (what gifts in live broadcasts give the host, who pays the game
 * prizes from them).
 */
public final class GameServer {

    private GameServer() {
    }

    public static int diamonds(String email) {
        Store store = StandInServer.store;
        synchronized (store) {
            return store.findByLogin(email).diamonds;
        }
    }

    public static void receiveDiamonds(String email, int diamonds) {
        Store store = StandInServer.store;
        synchronized (store) {
            store.findByLogin(email).diamonds += diamonds;
        }
    }
}
