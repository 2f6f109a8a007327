/*
 * Stand-in for the app's own server (which can't be had): the gifts of a live broadcast. The gift
 * panel's lists are sticker groups (grpg standard gifts, grpj Lottie gifts, grpa SVGA gifts),
 * served by the sticker routes and pictures of ChatEndpoints; a gift sent to a running broadcast
 * (command 404 "2|price@gift...|<gcnt>n</gcnt>[<rcvid>id</rcvid>]", relayed by LiveEndpoints) costs
 * its sender price x n coins and brings its receiver (the host unless rcvid names a guest) as many
 * diamonds; a sender who can't pay gives nothing.
 */
package server;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

final class LiveEffectsEndpoints {

    /**
     * The standard gifts: their pictures and prices in coins; a picture named "..._confetto-<kind>"
     * flies as confetti over the live (point, touch, exp, shim).
     */
    static final String[][] STANDARD_GIFTS = {{"rose", "1"}, {"heart", "5"}, {"cake", "10"}, {"crown", "50"},
            {"stars_confetto-point", "20"}, {"petals_confetto-touch", "20"}, {"fireworks_confetto-exp", "30"}, {"glitter_confetto-shim", "30"}};

    private LiveEffectsEndpoints() {
    }

    /** The gift groups join the sticker groups of the store. */
    static void addGiftGroups(java.util.Map<String, List<String>> stickers) {
        List<String> standard = new ArrayList<>(), lottie = new ArrayList<>(), svga = new ArrayList<>();
        for (String[] gift : STANDARD_GIFTS) standard.add("/stickers/grpg/" + gift[0] + ".png");
        lottie.add("/stickers/grpj/fireworks.png");
        svga.add("/stickers/grpa/rocket.png");
        stickers.put("grpg", standard);
        stickers.put("grpj", lottie);
        stickers.put("grpa", svga);
    }

    /** The price in coins of an item of a sticker group: a gift's, 0 for a sticker. */
    static int price(String group, String item) {
        if (!group.equals("grpg") && !group.equals("grpj") && !group.equals("grpa")) return 0;
        for (String[] gift : STANDARD_GIFTS) if (item.endsWith("/" + gift[0] + ".png")) return Integer.parseInt(gift[1]);
        return 20;
    }

    /** A command to a running broadcast of host; called with the store locked. */
    static void command(Store store, SocketHub.Frame f, long host, int code) throws JSONException {
        String msg = f.tag("msg");
        if (code != 404 || msg == null || !msg.startsWith("2|")) return;
        String[] fields = msg.split("\\|");
        if (fields.length < 2 || !fields[1].contains("@")) return;
        String priceText = fields[1].substring(0, fields[1].indexOf('@'));
        if (!priceText.matches("\\d+")) return;
        String count = SocketHub.tag(msg, "gcnt");
        String receiver = SocketHub.tag(msg, "rcvid");
        int coins = Integer.parseInt(priceText) * (count == null ? 1 : Integer.parseInt(count.trim()));
        Store.User sender = store.user(f.from);
        Store.User to = store.user(receiver == null ? host : Long.parseLong(receiver.trim()));
        if (sender == null || to == null || coins <= 0 || sender.coins < coins) return;
        sender.coins -= coins;
        to.diamonds += coins;
        MoneyEndpoints.record(store, sender, "coin", "Live gift", -coins, to);
        MoneyEndpoints.record(store, to, "diamond", "Live gift", coins, sender);
    }
}
