/*
 * Stand-in for the app's own server (which can't be had): the games played in a live broadcast.
 * Their messages (packet 400 commands 446 for the word game and photo puzzle, 447 for the block
 * and candy games) are relayed to the broadcast by LiveEndpoints; this file does the work some of
 * them ask of the server: a game's "charge" moves the diamonds a winner won from the host's
 * account to the winner's, and a word game letter bought ("buy") moves its price from the buyer to
 * the host.
 */
package server;

final class GameEndpoints {

    private GameEndpoints() {
    }

    /** A game command of a running broadcast; called with the store locked. */
    static void command(Store store, SocketHub.Frame f, int code) throws org.json.JSONException {
        if (code == 447 && "charge".equals(f.tag("gm_action"))) {
            charge(store, f.from, f.tag("gm_winprofileid"), f.tag("gm_diamond"), "Game prize");
        } else if (code == 446 && "charge".equals(f.tag("wg_action"))) {
            charge(store, f.from, f.tag("wg_winprofileid"), f.tag("wg_diamond"), "Word game prize");
        } else if (code == 446 && "buy".equals(f.tag("wg_action")) && f.from != f.target) {
            charge(store, f.from, String.valueOf(f.target), f.tag("wg_price"), "Word game letter");
        }
    }

    /**
     * The payer loses the diamonds and the winner gets them, both noted in the diamond history; a
     * payer without enough diamonds pays nothing.
     */
    static void charge(Store store, long payerId, String winnerId, String amount, String operation) throws org.json.JSONException {
        if (winnerId == null || amount == null) return;
        Store.User payer = store.user(payerId);
        Store.User winner = store.user(Long.valueOf(winnerId.trim()));
        int diamonds = Integer.parseInt(amount.trim());
        if (payer == null || winner == null || diamonds <= 0 || payer.diamonds < diamonds) return;
        payer.diamonds -= diamonds;
        winner.diamonds += diamonds;
        MoneyEndpoints.record(store, payer, "diamond", operation, -diamonds, winner);
        MoneyEndpoints.record(store, winner, "diamond", operation, diamonds, payer);
    }
}
