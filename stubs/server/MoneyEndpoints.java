/*
 * Stand-in for the app's own server (which can't be had): the money part. Coin and diamond
 * balances and their history, coin top-ups and VIP bought in a store (Google Play, Huawei's store,
 * the web payment page), the store's products and terms, profile boosts, conversions between
 * diamonds, coins, VIP days and cash, and the payout wallet (joining with a verified e-mail,
 * payouts, the payout method).
 * The stores that take the payments are billing services, which are not rebuilt: the stand-in of
 * all of them (paymentStore) answers unpaid, always, so no coins or VIP days are ever sold here;
 * only a test may put a paying store in its place. The web payment page is the same stand-in: it
 * declines and tells the app (socket packet 751) to close it.
 */
package server;

import static server.StandInServer.open;
import static server.StandInServer.route;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class MoneyEndpoints {

    /** What a store answers about a purchase: paid or not. */
    interface PaymentStore {
        boolean paid(String store, String productId, String token);
    }

    /** The stores' stand-in: nothing is ever paid. */
    static final PaymentStore UNPAID = (store, productId, token) -> false;
    static volatile PaymentStore paymentStore = UNPAID;

    /** The store the app sells through (storeSetting.payType): 0 Google Play, 50256 Huawei, else the web page. */
    static volatile int storeType = 0;

    static final int CONVERSION_PERCENTAGE = 50, VIP_MONTH_DIAMONDS = 3000, PAYOUT_UNIT_DIAMONDS = 1000, PAYOUT_UNIT_PRICE = 5;
    static final long DAY = 24L * 3600 * 1000;
    /** Coin products: product id -> coins, and their price in US dollars. */
    static final String[] COIN_PRODUCTS = {"coin500", "coin2000", "coin5000"};
    static final double COIN_PRICE = 0.01;
    /** VIP plans: product id -> days, and the price of 30 days. */
    static final Map<String, Integer> VIP_PLANS = new LinkedHashMap<>();
    static final double VIP_MONTH_PRICE = 9.99;
    /** Profile boosts: days at the top of the search -> coins. */
    static final int[][] BOOSTS = {{1, 100}, {3, 250}, {7, 500}};

    static {
        VIP_PLANS.put("1", 30);
        VIP_PLANS.put("2", 90);
        VIP_PLANS.put("3", 180);
    }

    /** The money records of one user. */
    static final class Wallet {
        int coinsBought, coinsEarned;
        long boostedUntil, boostedFrom, boostId;
        int boostCoins;
        boolean joined;
        String email;
        /** The e-mail a code was sent to, and the code. */
        String codeEmail, code;
        final Map<String, String> paymentMethod = new LinkedHashMap<>();
        long paymentMethodId, paymentMethodCrDate, paymentMethodUpdDate;
        /** Payouts and balance changes, newest first. */
        final List<JSONObject> payouts = new ArrayList<>();
        final List<JSONObject> history = new ArrayList<>();
    }

    /** A purchase on the web payment page. */
    static final class WebOrder {
        long id, userId, forId;
        String productId, type, state = "open";
    }

    /** The money part's records in the store. */
    static final class Bank {
        final Map<Long, Wallet> wallets = new HashMap<>();
        /** Store order ids already credited. */
        final Set<String> orders = new HashSet<>();
        final Map<Long, WebOrder> webOrders = new LinkedHashMap<>();

        Wallet wallet(long userId) {
            return wallets.computeIfAbsent(userId, id -> new Wallet());
        }
    }

    private MoneyEndpoints() {
    }

    static void register() {
        route("/rest/load/userearnings", c -> c.ok(account(c.store, c.user)));
        route("/rest/balance/listtransactions", MoneyEndpoints::transactions);
        route("/rest/finance/topupcoins", c -> storePurchase(c, "C"));
        route("/rest/profile/upgrade", c -> storePurchase(c, "V"));
        route("/rest/profile/downgrade", c -> {
            Store.User u = target(c);
            if (u == null) return c.fail("The profile was not found.");
            u.membership = "N";
            u.dueMembershipDate = null;
            return c.ok();
        });
        route("/rest/finance/loadstoreprices", c -> c.ok(products(c.param("type"), c.param("currencyCode"))));
        route("/rest/finance/buystoreproduct", MoneyEndpoints::buyStoreProduct);
        open("/webpay/pay", MoneyEndpoints::payPage);
        route("/rest/finance/loadserviceresult", MoneyEndpoints::serviceResult);
        route("/rest/load/termsconditions", c -> c.ok(terms(c.param("productType"))));
        route("/rest/finance/boostupprofile", MoneyEndpoints::boost);
        route("/rest/finance/converttocoins", c -> convert(c, "coins"));
        route("/rest/finance/converttodiamonds", c -> convert(c, "diamonds"));
        route("/rest/finance/converttovip", c -> convert(c, "vip"));
        route("/rest/finance/converttocash", c -> convert(c, "cash"));
        route("/rest/mon/loadinfo", c -> c.ok(walletInfo(c.store, c.user)));
        route("/rest/mon/sendemailcode", MoneyEndpoints::sendEmailCode);
        route("/rest/mon/joinprogram", c -> verifiedEmail(c, true));
        route("/rest/mon/changeemail", c -> verifiedEmail(c, false));
        route("/rest/mon/reqpayout", MoneyEndpoints::requestPayout);
        route("/rest/finance/loadpaymentmethodinfo", MoneyEndpoints::paymentMethodInfo);
        route("/rest/finance/savepaymentmethod", MoneyEndpoints::savePaymentMethod);
    }

    /** The terms of a product type: C coins, M the earnings program, else VIP. */
    private static String terms(String productType) {
        if ("C".equals(productType))
            return "Coins are bought for this account, or for the profile named on the purchase. They are not paid back"
                    + " and can't be turned into money.";
        if ("M".equals(productType))
            return "Diamonds you receive as gifts can be paid out in units of " + PAYOUT_UNIT_DIAMONDS + " diamonds, "
                    + PAYOUT_UNIT_PRICE + " USD each, to the payout method you saved, once your e-mail address is verified.";
        return "VIP membership runs for the days bought and ends by itself; it is not paid back.";
    }

    /** The money settings of the server config (AccountEndpoints' loadconfig). */
    static void config(JSONObject config) throws JSONException {
        config.put("diamondConfig", new JSONObject().put("conversionPercentage", CONVERSION_PERCENTAGE)
                .put("monthlyVipAmount", VIP_MONTH_DIAMONDS).put("dmMinAmount", PAYOUT_UNIT_DIAMONDS).put("dmMinPrice", PAYOUT_UNIT_PRICE));
        config.put("storeSetting", new JSONObject().put("updType", 0).put("payType", storeType));
        config.put("coinPids", String.join(",", COIN_PRODUCTS));
        config.put("vipPids", String.join(",", VIP_PLANS.keySet()));
        JSONArray boosts = new JSONArray();
        for (int[] b : BOOSTS)
            boosts.put(new JSONObject().put("type", "TS").put("title", String.valueOf(b[0])).put("coins", b[1])
                    .put("name", b[0] + (b[0] == 1 ? " day" : " days") + " at the top of the search").put("value", "top of the search"));
        config.put("coinPrices", boosts);
        config.put("msgFilterCoinAmount", MESSAGE_FILTER_COINS);
    }

    /** The coins a message costs a non-VIP sender writing to someone who takes messages from VIP members only. */
    static final int MESSAGE_FILTER_COINS = 20;
    /** The contact filter only VIP members may set: messages from VIP members only. */
    static final String VIP_FILTER = "ONLY_VIP_MEMBERS";

    static boolean vip(Store.User u) {
        return "L".equals(u.membership) || "V".equals(u.membership) && u.dueMembershipDate != null && u.dueMembershipDate > System.currentTimeMillis();
    }

    /** A settings change only VIP members may make, refused for others with msgId 1012 (AccountEndpoints). */
    static JSONObject vipOnlySetting(Call c, String key, String value) throws JSONException {
        return VIP_FILTER.equals(key) && "true".equals(value) && !vip(c.user)
                ? c.fail(1012, "Only VIP members can choose who may write to them.") : null;
    }

    /**
     * A message to someone who takes messages from VIP members only (ChatEndpoints): a non-VIP
     * sender's message is refused with msgId 1012 unless it is a paid one (type C, G or S), which
     * costs MESSAGE_FILTER_COINS (plus the coins of a gift); one the sender can't pay is refused.
     * An answer to someone who wrote to the sender is free (the chat asks no coins once it holds a
     * message from the other side: ChatInputPanel.checkCoinFilter). Null when the message may go.
     */
    static JSONObject messageCharge(Store store, Store.User from, Store.User to, String type, String extra) throws JSONException {
        if (from == null || to == null || vip(from) || !"true".equals(to.settings.get(VIP_FILTER))) return null;
        for (Store.Message m : store.messages) if (m.fromId == to.id && m.toId == from.id && m.groupId == null) return null;
        if (!"C".equals(type) && !"G".equals(type) && !"S".equals(type))
            return new JSONObject().put("successful", false).put("msgId", 1012)
                    .put("msg", to.name + " takes messages from VIP members only. You can send this one for " + MESSAGE_FILTER_COINS + " coins.");
        int price = MESSAGE_FILTER_COINS;
        try {
            if (!"C".equals(type) && extra != null) price += Integer.parseInt(extra.trim());
        } catch (NumberFormatException ignored) {
        }
        if (from.coins < price) return new JSONObject().put("successful", false).put("msg", "You need " + price + " coins to send this message.");
        from.coins -= price;
        record(store, from, "coin", "Message to " + to.name, -price, to);
        return null;
    }

    /** The account block of the user's own profile, with its coin and diamond balances. */
    static JSONObject account(Store store, Store.User u) throws JSONException {
        return store.profile(u, u).getJSONObject("account");
    }

    /** Notes a change of the user's coins ("coin") or diamonds ("diamond") in the history. */
    static void record(Store store, Store.User u, String kind, String operation, int amount, Store.User other) throws JSONException {
        JSONObject entry = new JSONObject().put("kind", kind).put("crDate", System.currentTimeMillis()).put("operation", operation)
                .put("amount", amount).put("total", "coin".equals(kind) ? u.coins : u.diamonds);
        if (other != null) entry.put("person", store.profile(other, u));
        store.bank.wallet(u.id).history.add(0, entry);
    }

    /** The balance history of one kind (ttype coin or diamond), a page of 20. */
    private static Object transactions(Call c) throws JSONException {
        String kind = "coin".equals(c.param("ttype")) ? "coin" : "diamond";
        int page = c.intParam("page", 0);
        JSONArray items = new JSONArray();
        int skipped = 0;
        for (JSONObject entry : c.store.bank.wallet(c.user.id).history) {
            if (!kind.equals(entry.optString("kind"))) continue;
            if (skipped++ < page * 20) continue;
            if (items.length() == 20) break;
            items.put(entry);
        }
        return c.ok(items);
    }

    /** What the user's coins run now: the profile boost (service TS) while it lasts. */
    static JSONArray usages(Wallet w) throws JSONException {
        JSONArray list = new JSONArray();
        if (w.boostedUntil > System.currentTimeMillis())
            list.put(new JSONObject().put("id", w.boostId).put("service", "TS").put("amount", w.boostCoins).put("status", "A")
                    .put("startDate", w.boostedFrom).put("endDate", w.boostedUntil));
        return list;
    }

    /** Users in the search whose boost runs come first, the latest boost first; the rest keep their order. */
    static void boostedFirst(Store store, List<Store.User> users) {
        long now = System.currentTimeMillis();
        users.sort((a, b) -> Long.compare(boost(store, b, now), boost(store, a, now)));
    }

    private static long boost(Store store, Store.User u, long now) {
        Wallet w = store.bank.wallets.get(u.id);
        return w == null || w.boostedUntil <= now ? 0 : w.boostedUntil;
    }

    /** The user the purchase is for: the other profile named on it, else the buyer. */
    private static Store.User target(Call c) {
        Long other = c.longParam("otherProfileId");
        return other == null ? c.user : c.store.user(other);
    }

    private static int coinsOf(String productId) {
        try {
            return productId != null && productId.startsWith("coin") ? Integer.parseInt(productId.substring(4)) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A purchase made in Google Play (paySource 0) or Huawei's store (50256): the store is asked
     * whether the token was paid; a paid order is credited once.
     */
    private static Object storePurchase(Call c, String type) throws JSONException {
        String productId = c.param("productId"), token = c.param("token"), orderId = c.param("orderId");
        String store = String.valueOf(c.intParam("paySource", 0)).equals("50256") ? "huawei" : "google";
        Store.User to = target(c);
        if (to == null) return c.fail("The profile was not found.");
        boolean known = "C".equals(type) ? coinsOf(productId) > 0 : VIP_PLANS.containsKey(productId);
        if (!known || token == null || orderId == null) return c.fail("Unknown product.");
        if (c.store.bank.orders.contains(store + ":" + orderId)) return c.fail("This purchase was already used.");
        if (!paymentStore.paid(store, productId, token)) return c.fail("The store did not confirm the payment.");
        c.store.bank.orders.add(store + ":" + orderId);
        credit(c.store, c.user, to, type, productId);
        return "C".equals(type) ? c.ok(account(c.store, c.user).getJSONObject("coinDTO")) : c.ok();
    }

    /** Gives the bought coins or VIP days to the user they were bought for. */
    private static void credit(Store store, Store.User buyer, Store.User to, String type, String productId) throws JSONException {
        if ("C".equals(type)) {
            int coins = coinsOf(productId);
            to.coins += coins;
            store.bank.wallet(to.id).coinsBought += coins;
            record(store, to, "coin", to == buyer ? "Coins bought" : "Coins received from " + buyer.name, coins, to == buyer ? null : buyer);
        } else {
            addVipDays(to, VIP_PLANS.get(productId));
        }
    }

    static void addVipDays(Store.User u, int days) {
        long now = System.currentTimeMillis();
        long from = "V".equals(u.membership) && u.dueMembershipDate != null && u.dueMembershipDate > now ? u.dueMembershipDate : now;
        u.membership = "V";
        u.dueMembershipDate = from + days * DAY;
    }

    /** The web store's products of a type (C coins, V VIP plans), priced in US dollars. */
    private static JSONArray products(String type, String currency) throws JSONException {
        JSONArray list = new JSONArray();
        if ("V".equals(type)) {
            for (Map.Entry<String, Integer> plan : VIP_PLANS.entrySet())
                list.put(product(plan.getKey(), String.valueOf(plan.getValue()), plan.getValue() + " days of VIP",
                        VIP_MONTH_PRICE * plan.getValue() / 30));
        } else {
            for (String id : COIN_PRODUCTS)
                list.put(product(id, String.valueOf(coinsOf(id)), coinsOf(id) + " coins", coinsOf(id) * COIN_PRICE));
        }
        return list;
    }

    private static JSONObject product(String id, String amount, String description, double price) throws JSONException {
        return new JSONObject().put("id", id).put("service", "USD").put("amount", amount).put("description", description)
                .put("price", String.format(java.util.Locale.US, "%.2f", price)).put("currency", "USD");
    }

    /** Starts a purchase on the web payment page: the page's address and what it is given. */
    private static Object buyStoreProduct(Call c) throws JSONException {
        String productId = c.param("productId"), type = "V".equals(c.param("type")) ? "V" : "C";
        boolean known = "C".equals(type) ? coinsOf(productId) > 0 : VIP_PLANS.containsKey(productId);
        Store.User to = target(c);
        if (!known || to == null) return c.fail("Unknown product.");
        WebOrder order = new WebOrder();
        order.id = c.store.newId();
        order.userId = c.user.id;
        order.forId = to.id;
        order.productId = productId;
        order.type = type;
        c.store.bank.webOrders.put(order.id, order);
        return c.ok(new JSONObject().put("payUrl", StandInServer.BASE_URL + "/webpay/pay?order=" + order.id)
                .put("dataMap", new JSONObject().put("order", String.valueOf(order.id)).put("product", productId)));
    }

    /**
     * The web payment page (the payment service's stand-in): it asks the payment store whether
     * the order was paid, credits a paid one, and tells the buyer's app to close the page.
     */
    private static Object payPage(Call c) throws JSONException {
        Long id = c.longParam("order");
        WebOrder order = id == null ? null : c.store.bank.webOrders.get(id);
        if (order == null) return Call.notFound();
        if ("open".equals(order.state)) {
            boolean paid = paymentStore.paid("web", order.productId, "order-" + order.id);
            order.state = paid ? "paid" : "declined";
            Store.User buyer = c.store.user(order.userId), to = c.store.user(order.forId);
            if (paid && buyer != null && to != null) credit(c.store, buyer, to, order.type, order.productId);
            String msg = paid ? "The payment was completed." : "The payment was not completed.";
            SocketHub.push(order.userId, AccountEndpoints.admin(c.store), c.store.newId(), 751, "0", msg,
                    "<action>finish</action><result>" + order.state + "</result>");
        }
        return Call.page("<html><body><p>" + ("paid".equals(order.state) ? "Paid." : "Not paid.") + "</p></body></html>");
    }

    /** After the web payment page closed: the account, when the user's last web order was paid. */
    private static Object serviceResult(Call c) throws JSONException {
        WebOrder last = null;
        for (WebOrder o : c.store.bank.webOrders.values()) if (o.userId == c.user.id) last = o;
        if (last == null || !"paid".equals(last.state)) return c.fail("The payment was not completed.");
        return c.ok(account(c.store, c.user));
    }

    /** Puts the user at the top of the search for the boost's days, for its coins. */
    private static Object boost(Call c) throws JSONException {
        int days = c.intParam("duration", 0), coins = 0;
        for (int[] b : BOOSTS) if (b[0] == days) coins = b[1];
        if (coins == 0) return c.fail("Unknown boost.");
        if (c.user.coins < coins) return c.fail("You need " + coins + " coins to boost your profile.");
        c.user.coins -= coins;
        Wallet w = c.store.bank.wallet(c.user.id);
        long now = System.currentTimeMillis();
        if (w.boostedUntil <= now) {
            w.boostId = c.store.newId();
            w.boostedFrom = now;
            w.boostCoins = 0;
        }
        w.boostedUntil = Math.max(w.boostedUntil, now) + days * DAY;
        w.boostCoins += coins;
        record(c.store, c.user, "coin", "Profile boost, " + days + (days == 1 ? " day" : " days"), -coins, null);
        return c.ok(account(c.store, c.user).getJSONObject("coinDTO"));
    }

    /**
     * Conversions, each amount being what the app's dialog shows and adds to its own balance on
     * success (UpdateUserFragment 91/113): diamonds to coins (amount coins, for amount * 100 /
     * rate diamonds: the dialog shows diamonds * rate / 100 coins), coins to diamonds (one to one,
     * the dialog's rate is 0%), diamonds to VIP days (vipDays 30, 90 or 180 at the month's price)
     * and diamonds to cash (whole payout units, paid out to the joined wallet).
     */
    private static Object convert(Call c, String to) throws JSONException {
        Store.User u = c.user;
        int amount = c.intParam("amount", 0);
        switch (to) {
            case "coins": {
                int coins = amount, diamonds = amount * 100 / CONVERSION_PERCENTAGE;
                if (amount <= 0 || diamonds > u.diamonds) return c.fail("You don't have enough diamonds.");
                u.diamonds -= diamonds;
                u.coins += coins;
                c.store.bank.wallet(u.id).coinsEarned += coins;
                record(c.store, u, "diamond", "Converted to " + coins + " coins", -diamonds, null);
                record(c.store, u, "coin", "Converted from " + diamonds + " diamonds", coins, null);
                return c.ok(account(c.store, u).getJSONObject("diamondDTO"));
            }
            case "diamonds": {
                int diamonds = amount;
                if (amount <= 0 || amount > u.coins) return c.fail("You don't have enough coins.");
                u.coins -= amount;
                u.diamonds += diamonds;
                record(c.store, u, "coin", "Converted to " + diamonds + " diamonds", -amount, null);
                record(c.store, u, "diamond", "Converted from " + amount + " coins", diamonds, null);
                return c.ok(account(c.store, u).getJSONObject("coinDTO"));
            }
            case "vip": {
                int days = c.intParam("vipDays", 0), cost = VIP_MONTH_DIAMONDS * days / 30;
                if (days != 30 && days != 90 && days != 180) return c.fail("Unknown VIP plan.");
                if (cost > u.diamonds) return c.fail("You don't have enough diamonds.");
                u.diamonds -= cost;
                addVipDays(u, days);
                record(c.store, u, "diamond", days + " days of VIP", -cost, null);
                return c.ok(account(c.store, u).getJSONObject("diamondDTO"));
            }
            default: {
                Wallet w = c.store.bank.wallet(u.id);
                int units = u.diamonds / PAYOUT_UNIT_DIAMONDS;
                if (!w.joined) return c.fail("Join the earnings program first.");
                if (units == 0) return c.fail("You need at least " + PAYOUT_UNIT_DIAMONDS + " diamonds.");
                payout(c.store, u, units * PAYOUT_UNIT_DIAMONDS, units * PAYOUT_UNIT_PRICE);
                return c.ok(account(c.store, u).getJSONObject("diamondDTO"));
            }
        }
    }

    private static void payout(Store store, Store.User u, int diamonds, int payment) throws JSONException {
        u.diamonds -= diamonds;
        Wallet w = store.bank.wallet(u.id);
        w.payouts.add(0, new JSONObject().put("diamondAmount", diamonds).put("paymentAmount", payment).put("currency", "USD")
                .put("payoutDate", System.currentTimeMillis()).put("status", "Waiting").put("statusCode", "W"));
        record(store, u, "diamond", "Payout of " + payment + " USD", -diamonds, null);
    }

    /** The wallet: joined, the e-mail, the diamond balance and the payouts. */
    static JSONObject walletInfo(Store store, Store.User u) throws JSONException {
        Wallet w = store.bank.wallet(u.id);
        JSONObject info = new JSONObject().put("joined", w.joined).put("diamondInfo", new JSONObject().put("amount", u.diamonds))
                .put("transactions", new JSONArray(w.payouts));
        if (w.email != null) info.put("email", w.email);
        return info;
    }

    /** Mails the code the app made to the address (the mail goes to the store's outbox). */
    private static Object sendEmailCode(Call c) throws JSONException {
        String email = c.param("email"), code = c.param("code");
        if (email == null || !email.contains("@") || code == null) return c.fail("Please enter a valid e-mail address.");
        Wallet w = c.store.bank.wallet(c.user.id);
        w.codeEmail = email;
        w.code = code;
        c.store.outbox.computeIfAbsent(email, k -> new ArrayList<>()).add("Your verification code: " + code);
        return c.ok();
    }

    /** Joins the earnings program (join) or changes its e-mail, with the code mailed to the address. */
    private static Object verifiedEmail(Call c, boolean join) throws JSONException {
        Wallet w = c.store.bank.wallet(c.user.id);
        String email = c.param("email"), mailCode = c.param("mailCode"), entered = c.param("enteredCode");
        if (email == null || !email.equals(w.codeEmail) || w.code == null || !w.code.equals(mailCode) || !w.code.equals(entered))
            return c.fail("The verification code is wrong.");
        w.code = null;
        w.email = email;
        if (join) w.joined = true;
        return c.ok().put("msg", join ? "You joined the earnings program." : "Your e-mail was changed.");
    }

    /** A payout of whole payout units of diamonds, to the saved payout method. */
    private static Object requestPayout(Call c) throws JSONException {
        Wallet w = c.store.bank.wallet(c.user.id);
        int diamonds = c.intParam("diamondAmount", 0), payment = c.intParam("paymentAmount", -1);
        if (!w.joined) return c.fail("Join the earnings program first.");
        if (w.paymentMethod.isEmpty()) return c.fail("Please choose a payment method first.");
        if (diamonds <= 0 || diamonds % PAYOUT_UNIT_DIAMONDS != 0 || payment != diamonds / PAYOUT_UNIT_DIAMONDS * PAYOUT_UNIT_PRICE)
            return c.fail("The payout amount is wrong.");
        if (diamonds > c.user.diamonds) return c.fail("You don't have enough diamonds.");
        payout(c.store, c.user, diamonds, payment);
        return c.ok(walletInfo(c.store, c.user));
    }

    private static final String[][] PAYMENT_TYPES = {{"P", "PayPal", "Payouts go to your PayPal e-mail address.", "", "true"},
            {"W", "Bank wire", "Payouts go to your bank account.", "", "true"}};
    private static final String[] METHOD_FIELDS = {"nameonaccount", "iban", "field", "swift", "bankname", "bankaddress", "bankcity",
            "bankcountry", "phonenumber", "emailaddress", "intermediaryswift", "intermediarybankname", "intermediaryaccountnumber"};
    private static final String[] METHOD_KEYS = {"nameOnAccount", "iban", "field", "swift", "bankName", "bankAddress", "bankCity",
            "bankCountry", "phoneNumber", "emailAddress", "intermediarySwift", "intermediaryBankName", "intermediaryAccountNumber"};

    private static Object paymentMethodInfo(Call c) throws JSONException {
        JSONArray types = new JSONArray();
        for (String[] t : PAYMENT_TYPES)
            types.put(new JSONObject().put("type", t[0]).put("name", t[1]).put("caption", t[2]).put("field", t[3])
                    .put("active", Boolean.parseBoolean(t[4])));
        JSONArray methods = new JSONArray();
        Wallet w = c.store.bank.wallet(c.user.id);
        if (!w.paymentMethod.isEmpty()) {
            JSONObject m = new JSONObject().put("id", w.paymentMethodId).put("profileId", c.user.id)
                    .put("crDate", w.paymentMethodCrDate).put("updDate", w.paymentMethodUpdDate);
            for (Map.Entry<String, String> e : w.paymentMethod.entrySet()) m.put(e.getKey(), e.getValue());
            methods.put(m);
        }
        return c.ok(new JSONObject().put("paymentTypes", types).put("paymentMethods", methods));
    }

    private static Object savePaymentMethod(Call c) throws JSONException {
        String type = c.param("type");
        boolean known = false;
        for (String[] t : PAYMENT_TYPES) known |= t[0].equals(type);
        if (!known) return c.fail("Please choose a payment method.");
        Map<String, String> values = new LinkedHashMap<>();
        values.put("type", type);
        for (int i = 0; i < METHOD_FIELDS.length; i++) {
            String value = c.param("paymentmethod_" + METHOD_FIELDS[i]);
            if (value != null && !value.trim().isEmpty()) values.put(METHOD_KEYS[i], value.trim());
        }
        if ("P".equals(type) && !values.containsKey("emailAddress")) return c.fail("Please enter your e-mail address.");
        if ("W".equals(type) && (!values.containsKey("iban") || !values.containsKey("nameOnAccount")))
            return c.fail("Please enter the name on the account and its IBAN.");
        Wallet w = c.store.bank.wallet(c.user.id);
        long now = System.currentTimeMillis();
        if (w.paymentMethod.isEmpty()) {
            w.paymentMethodId = c.store.newId();
            w.paymentMethodCrDate = now;
        }
        w.paymentMethodUpdDate = now;
        w.paymentMethod.clear();
        w.paymentMethod.putAll(values);
        return c.ok().put("msg", "Your payment method was saved.");
    }
}
