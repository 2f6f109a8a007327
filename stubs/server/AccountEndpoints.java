/*
 * Stand-in for the app's own server (which can't be had): the account part. Server config, login,
 * sign-up, password reminder, social login (the sign-in service is not rebuilt: the e-mail it
 * hands over is taken as proven), logout, badge counters, error reports, push token, the
 * account screens' loads and updates, phone verification (the text message service is not
 * rebuilt: codes go to the store's outbox), removing and restoring the account.
 */
package server;

import static server.StandInServer.open;
import static server.StandInServer.route;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

final class AccountEndpoints {

    private AccountEndpoints() {
    }

    static void register() {
        open("/rest/config/loadconfig", AccountEndpoints::loadConfig);
        open("/rest/auth/dologin", AccountEndpoints::login);
        open("/rest/auth/createaccount", AccountEndpoints::createAccount);
        open("/rest/auth/sendpwd", AccountEndpoints::sendPassword);
        open("/rest/auth/dosocialmedialogin", AccountEndpoints::socialLogin);
        open("/rest/auth/dotimeout", AccountEndpoints::logout);
        open("/rest/error/saveerror", AccountEndpoints::saveError);
        route("/rest/counter/allcounts", AccountEndpoints::counts);
        route("/rest/save/firebasetoken", c -> {
            c.user.firebaseToken = c.param("token");
            return c.ok();
        });
        route("/rest/auth/deleteaccount", AccountEndpoints::deleteAccount);
        route("/rest/auth/restoreaccount", AccountEndpoints::restoreAccount);
        route("/rest/load/useraccount", c -> c.ok(MoneyEndpoints.account(c.store, c.user)));
        route("/rest/profile/checkusername", AccountEndpoints::checkUserName);
        route("/rest/update/userdata", AccountEndpoints::updateUserData);
        route("/rest/phone/sendcode", AccountEndpoints::sendPhoneCode);
        route("/rest/phone/verifysmscode", c -> {
            String[] pending = c.store.phoneCodes.get(c.param("firstCode"));
            if (pending == null || !pending[0].equals(String.valueOf(c.user.id)) || !pending[1].equals(phoneNumber(c))
                    || !pending[2].equals(c.param("code") == null ? null : c.param("code").trim()))
                return c.fail("The code is wrong.");
            c.store.phoneCodes.remove(c.param("firstCode"));
            c.user.mobile = pending[1];
            c.user.phoneVerified = "VE";
            return c.ok();
        });
        route("/rest/photo/loadavatars", c -> {
            StringBuilder avatars = new StringBuilder();
            for (int i = 1; i <= AVATARS; i++) avatars.append(i > 1 ? "," : "").append("/avatars/").append(i).append(".png");
            return c.ok(avatars.toString());
        });
        open("/avatars/*", c -> {
            Long avatar = avatarId(c.path.substring("/avatars/".length()).replace(".png", ""));
            return avatar == null ? Call.notFound() : new Call.Raw(200, "image/png", ChatEndpoints.placeholder(("avatar" + avatar).hashCode()));
        });
        route("/rest/location/regionlist", AccountEndpoints::regions);
        route("/rest/location/locationlist", AccountEndpoints::cities);
        route("/rest/msg/adminmsgcount", c -> {
            long adminId = admin(c.store).id;
            int count = 0;
            for (Store.Message m : c.store.messages) if (m.fromId == adminId && m.toId == c.user.id) count++;
            return c.ok(count);
        });
    }

    /**
     * phoneVerified "RQ": the server's moderators asked the account to verify its phone. Until it
     * has, its requests other than the phone check, sign-in and admin messages answer with the
     * phone verification page (msgId 1011).
     */
    static boolean phoneCheckPending(Store.User u, String path) {
        return "RQ".equals(u.phoneVerified) && !path.startsWith("/rest/phone/") && !path.startsWith("/rest/auth/")
                && !path.equals("/rest/msg/adminmsgcount");
    }

    /** The admin account that support chats and admin messages come from. */
    static Store.User admin(Store store) {
        for (Store.User u : store.users.values()) if ("L".equals(u.membership)) return u;
        Store.User u = store.createUser("support@localhost", UUID.randomUUID().toString(), "Support", "M", null, "en");
        u.membership = "L";
        u.verified = "VE";
        return u;
    }

    private static Object loadConfig(Call c) throws JSONException {
        String base = StandInServer.BASE_URL;
        JSONArray abuse = new JSONArray();
        String[][] reasons = {{"S", "Spam"}, {"F", "Fake profile"}, {"I", "Inappropriate content"}, {"H", "Harassment"}};
        for (String[] r : reasons) abuse.put(new JSONObject().put("abuseType", r[0]).put("abuseDescription", r[1]));
        JSONObject config = new JSONObject()
                .put("time", System.currentTimeMillis())
                .put("timeZoneOffset", java.util.TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000)
                .put("contextPath", base).put("storageUrl", base).put("photoUrl", base)
                .put("webSocketUrl", StandInServer.SOCKET_URL)
                // No media server is rebuilt: the stream URLs name this machine, where a running broadcast plays silence (LiveEndpoints).
                .put("liveStreamUrl", base + "/live/").put("broadcastUrl", base).put("videoStreamUrl", base)
                .put("mediaAudioRecordingTime", 60).put("mediaVideoRecordingTime", 30)
                .put("verifyPhoto", true).put("verifyPhone", false).put("googleLogin", true).put("gmLimited", false)
                .put("lastAppVersionCode", c.store.lastAppVersionCode).put("useWebsocketForMessaging", true).put("translatorEnabled", true)
                .put("storeErrorMessages", true).put("reportUncaught", true)
                .put("broadcastingPingInterval", 30).put("msgFilterCoinAmount", 0).put("sVer", ChatEndpoints.STICKERS_VERSION)
                // the video codecs the calls and broadcasts encode with (name:priority:hardwareRank:fallbackRank:score)
                .put("broadcastConfig", new JSONObject().put("codecs", "VP8:1:0:1:1.0,H264:2:1:2:1.0"))
                .put("abuseReasons", abuse)
                .put("giftImages", PeopleEndpoints.giftImages()).put("storeGiftPrice", PeopleEndpoints.GIFT_PRICE)
                .put("storyPrices", new JSONObject().put("6", 0).put("12", 0).put("24", 0).put("48", StoriesEndpoints.PRICE_48_HOURS))
                // who may put an announcement over a live ("V1" VIP members, "E<n>" a balance of n; "V0,E0" anyone)
                .put("announcementRule", "V0,E0")
                // the ad settings the old lists and screens read: the ad service stand-in serves no ad
                .put("adsSetting", new JSONObject().put("nativeEnabled", false).put("bannerEnabled", false).put("fullscreenEnabled", false))
                .put("adminUser", c.store.profile(admin(c.store), null));
        MoneyEndpoints.config(config);
        return c.ok(config);
    }

    private static Object login(Call c) throws JSONException {
        Store.User u = c.store.findByLogin(c.param("userName"));
        String password = c.param("password");
        if (u == null || "L".equals(u.membership) || password == null || !password.equals(u.password))
            return c.fail("Wrong e-mail, user name or password.");
        List<Store.User> others = otherAccountsOfDevice(c, u);
        if (!others.isEmpty()) {
            JSONArray accounts = new JSONArray();
            for (Store.User o : others) accounts.put(c.store.profile(o, null));
            accounts.put(c.store.profile(u, null));
            return c.fail(1016, "Only one account may be used on a device. Please choose the one to keep.").put("data", accounts);
        }
        return signIn(c, u);
    }

    /**
     * One account a device: the other live accounts that logged in with one of this login's
     * device ids. Those named in delReqAcc (given up in the app's account chooser) are removed.
     */
    private static List<Store.User> otherAccountsOfDevice(Call c, Store.User u) {
        java.util.Set<Long> givenUp = c.ids("delReqAcc");
        List<Store.User> others = new ArrayList<>();
        for (String name : new String[] {"deviceId2", "deviceId3", "deviceId4"}) {
            String device = c.param(name);
            if (device == null || device.isEmpty()) continue;
            java.util.Set<Long> ids = c.store.deviceAccounts.computeIfAbsent(device, k -> new java.util.LinkedHashSet<>());
            for (Long id : ids) {
                Store.User o = c.store.user(id);
                if (o == null || o.id == u.id || "R".equals(o.membership) || "L".equals(o.membership) || others.contains(o)) continue;
                if (givenUp.contains(o.id)) {
                    o.membership = "R";
                    c.store.closeSessions(o);
                } else {
                    others.add(o);
                }
            }
            ids.add(u.id);
        }
        return others;
    }

    /** Opens a session for the user; a removed or suspended account gets its info page instead. */
    private static Object signIn(Call c, Store.User u) throws JSONException {
        c.user = u;
        c.newSessionId = c.store.openSession(u);
        if (c.param("lang") != null) u.lang = c.param("lang");
        Double lat = doubleParam(c, "latitude");
        if (lat != null && doubleParam(c, "longitude") != null) {
            u.lat = lat;
            u.lng = doubleParam(c, "longitude");
        }
        if (c.param("countryCode") != null) u.countryCode = c.param("countryCode");
        if (c.param("countryName") != null) u.country = c.param("countryName");
        if (c.param("locality") != null) u.city = c.param("locality");
        if (c.param("adminArea") != null) u.region = c.param("adminArea");
        if ("R".equals(u.membership) && !"D".equals(u.verified)) return c.fail(1007, "This account was removed.");
        if ("D".equals(u.membership)) {
            if (u.dueSuspendDate == null || u.dueSuspendDate > System.currentTimeMillis())
                return c.fail(1008, "This account is suspended.");
            u.membership = "N";
            u.dueSuspendDate = null;
            u.suspendMinutes = 0;
        }
        JSONObject own = c.store.profile(u, u).put("storyPosts", StoriesEndpoints.feed(c.store, u)).put("settings", new JSONObject(u.settings))
                .put("personSelect", new JSONObject().put("lookUp", new JSONObject().put("lookupTypes", optionLists())));
        if (avatarId(u.settings.get("avatarId")) != null) own.put("avatarId", avatarId(u.settings.get("avatarId")));
        // an account its owner removed logs in to its info page (1007), where it can be restored (restoreaccount)
        if ("R".equals(u.membership)) return c.ok(own).put("msgId", 1007).put("msg", "This account was removed. You can restore it.");
        return c.ok(own);
    }

    /**
     * The profile's option lists by the app's type number: relationship 1, drinking 4, occupation
     * 5, smoking 6, orientation 7, looks and the rest 8 to 23 (keys from 1 in this order).
     */
    private static final String[][] OPTIONS = {
            {"1", "Single", "In a relationship", "Married", "Divorced"}, {"4", "Never", "Socially", "Often"},
            {"5", "Student", "Employed", "Self-employed", "Retired"}, {"6", "Never", "Sometimes", "Often"},
            {"7", "Straight", "Gay", "Lesbian", "Bisexual"}, {"8", "Average", "Attractive", "Very attractive"},
            {"9", "Eyes", "Smile", "Hair"}, {"10", "None", "Tattoos", "Piercings"}, {"11", "Slim", "Average", "Athletic", "Large"},
            {"12", "Asian", "Black", "Hispanic", "White", "Mixed"}, {"13", "Brown", "Blue", "Green", "Grey"},
            {"14", "None", "Glasses", "Contact lenses"}, {"15", "Black", "Brown", "Blond", "Red", "Grey"},
            {"16", "Under 20,000", "20,000 to 50,000", "Over 50,000"}, {"17", "Alone", "With family", "With friends"},
            {"18", "No", "Maybe", "Yes"}, {"19", "Friendship", "Dating", "Marriage"}, {"20", "High school", "College", "University"},
            {"21", "English", "German", "Spanish", "French", "Turkish"}, {"22", "None", "Christian", "Muslim", "Jewish", "Other"},
            {"23", "Aries", "Taurus", "Gemini", "Cancer", "Leo", "Virgo", "Libra", "Scorpio", "Sagittarius", "Capricorn", "Aquarius", "Pisces"}};

    /** The country list's type: an "all countries" entry first, then each country by its code. */
    private static final String COUNTRIES = "24";

    private static JSONObject optionLists() throws JSONException {
        JSONObject types = new JSONObject();
        for (String[] list : OPTIONS) {
            JSONArray options = new JSONArray();
            for (int i = 1; i < list.length; i++) options.put(option(String.valueOf(i), list[i], list[i], i - 1));
            types.put(list[0], options);
        }
        List<String[]> countries = new ArrayList<>();
        for (String code : java.util.Locale.getISOCountries())
            countries.add(new String[] {code, new java.util.Locale("", code).getDisplayCountry(java.util.Locale.ENGLISH)});
        countries.sort((a, b) -> a[1].compareTo(b[1]));
        JSONArray options = new JSONArray().put(option("-1", "", "", 0));
        for (String[] country : countries) options.put(option(country[0], country[1], country[0], options.length()));
        return types.put(COUNTRIES, options);
    }

    private static JSONObject option(String key, String label, String value, int position) throws JSONException {
        return new JSONObject().put("key", key).put("key2", label).put("value", value).put("position", position).put("selected", false);
    }

    private static Double doubleParam(Call c, String name) {
        try {
            return c.param(name) == null ? null : Double.valueOf(c.param(name));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Object createAccount(Call c) throws JSONException {
        String email = c.text("email"), name = c.text("name"), password = c.text("password");
        if (!validEmail(email))
            return c.fail("Please enter a valid e-mail address.");
        if (name == null || name.trim().length() < 3) return c.fail("The name needs at least 3 characters.");
        if (password == null || password.length() < 4) return c.fail("The password needs at least 4 characters.");
        if (c.store.findByLogin(email) != null) return c.fail("This e-mail address is already registered.");
        Store.User u = c.store.createUser(email, password, name.trim(), c.text("sex"), c.text("birthdate"), c.param("lang"));
        JSONObject reply = c.ok();
        reply.put("msg", "Your account has been created.");
        return reply;
    }

    private static boolean validEmail(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static Object sendPassword(Call c) throws JSONException {
        String email = c.text("email");
        Store.User u = c.store.findByLogin(email);
        if (u == null || "L".equals(u.membership)) return c.fail("No account is registered with this e-mail address.");
        c.store.outbox.computeIfAbsent(u.email, k -> new ArrayList<>()).add("Your password: " + u.password);
        return c.ok().put("msg", "Your password has been sent to " + u.email + ".");
    }

    /**
     * The sign-in service proved the e-mail; an unknown one gets a new account. The reply's data
     * is the account password, with which the app then logs in.
     */
    private static Object socialLogin(Call c) throws JSONException {
        String email = c.text("email");
        if (email == null || !email.contains("@")) return c.fail("The sign-in service gave no e-mail address.");
        Store.User u = c.store.findByLogin(email);
        if (u == null) {
            String password = c.text("password");
            if (password == null || password.isEmpty()) password = UUID.randomUUID().toString().substring(0, 12);
            String name = c.text("name");
            u = c.store.createUser(email, password, name == null || name.isEmpty() ? email.substring(0, email.indexOf('@')) : name,
                    c.text("sex"), c.text("birthdate"), c.param("lang"));
            if (c.text("about") != null) u.aboutMe = c.text("about");
            u.verified = "VE";
        }
        return c.ok(u.password);
    }

    private static Object logout(Call c) throws JSONException {
        if (c.user != null) {
            c.store.closeSessions(c.user);
            if (StandInServer.hub != null) StandInServer.hub.disconnect(c.user.id);
        }
        JSONObject reply = c.ok();
        c.user = null;
        return reply;
    }

    private static Object saveError(Call c) throws JSONException {
        c.store.errorReports.add(new JSONObject().put("personId", c.longParam("personId")).put("source", c.param("source"))
                .put("summary", c.param("summary")).put("detail", c.param("detail")).put("time", System.currentTimeMillis()));
        return c.ok();
    }

    /** Badge counters, from what the store holds for the user. */
    private static Object counts(Call c) throws JSONException {
        long me = c.user.id;
        int messages = 0;
        List<Long> chats = new ArrayList<>();
        for (Store.Message m : c.store.messages) {
            if (m.toId == me && m.groupId == null && m.readDate == null && !m.deletedByReceiver) {
                messages++;
                if (!chats.contains(m.fromId)) chats.add(m.fromId);
            }
        }
        int visitors = 0;
        for (Store.Visit v : c.store.visits) if (v.visitedId == me && !v.seen) visitors++;
        Long lastNewsId = c.longParam("lastNewsId");
        long adminId = admin(c.store).id;
        int news = 0;
        for (Store.Message m : c.store.messages)
            if (m.fromId == adminId && m.toId == me && (lastNewsId == null || m.id > lastNewsId)) news++;
        JSONObject data = new JSONObject().put("messageCount", messages).put("chatCount", chats.size())
                .put("visitorCount", visitors).put("newsCount", news).put("alarmCount", 0).put("giftCount", 0)
                .put("interestCount", 0).put("friendshipRequestCount", 0).put("mediaCount", 0)
                .put("groupMesageCount", 0);
        return c.ok(data);
    }

    private static Object deleteAccount(Call c) throws JSONException {
        c.user.membership = "R";
        c.user.verifiedBeforeRemoval = c.user.verified;
        c.user.verified = "D";
        c.store.closeSessions(c.user);
        if (StandInServer.hub != null) StandInServer.hub.disconnect(c.user.id);
        return c.ok().put("msg", "Your account has been removed.");
    }

    private static Object restoreAccount(Call c) throws JSONException {
        if (!"R".equals(c.user.membership) || !"D".equals(c.user.verified)) return c.fail("This account cannot be restored.");
        c.user.membership = "N";
        c.user.verified = c.user.verifiedBeforeRemoval;
        return c.ok(c.store.profile(c.user, c.user)).put("msg", "Your account has been restored.");
    }

    /**
     * type setting: a user setting by key; account: an account field, answered with the changed
     * fields; person: a profile field.
     */
    private static Object updateUserData(Call c) throws JSONException {
        String type = c.param("type"), key = c.param("key"), value = c.param("value");
        Store.User u = c.user;
        if (key == null) return c.fail("Nothing to change.");
        if ("setting".equals(type)) {
            JSONObject vipOnly = MoneyEndpoints.vipOnlySetting(c, key, value);
            if (vipOnly != null) return vipOnly;
            u.settings.put(key, value);
            if ("SHOW_MY_AGE".equals(key)) u.hideMyAge = "true".equals(value);
            return c.ok();
        }
        if ("account".equals(type)) {
            if (value == null || value.trim().isEmpty()) return c.fail("Please enter a value.");
            value = value.trim();
            Store.User other = c.store.findByLogin(value);
            switch (key) {
                case "name":
                    if (value.length() < 3) return c.fail("The name needs at least 3 characters.");
                    u.name = value;
                    break;
                case "username":
                    if (other != null && other.id != u.id) return c.fail("This user name is taken.");
                    u.userName = value;
                    break;
                case "email":
                    if (!validEmail(value)) return c.fail("Please enter a valid e-mail address.");
                    if (other != null && other.id != u.id) return c.fail("This e-mail address is already registered.");
                    u.email = value;
                    u.verified = "NV";
                    break;
                case "password":
                    if (value.length() < 4) return c.fail("The password needs at least 4 characters.");
                    u.password = value;
                    break;
                case "birthDate":
                case "birthdate":
                    Long date = Store.parseDate(value);
                    if (date == null) return c.fail("Please enter a valid date.");
                    u.birthDate = date;
                    break;
                case "sex":
                    u.sex = "F".equals(value) ? "F" : "M";
                    break;
                default:
                    u.settings.put(key, value);
            }
            return c.ok(new JSONObject().put(key, value));
        }
        if ("avatarId".equals(key) && avatarId(value) == null) return c.fail("Please choose one of the avatars.");
        if ("location".equals(key)) {
            String place = moveTo(u, value);
            return place == null ? c.fail("Please choose a city.") : c.ok(place);
        }
        if ("aboutMe".equals(key)) u.aboutMe = value == null ? "" : value;
        else u.settings.put(key, value);
        return c.ok();
    }

    /**
     * The text message service is not rebuilt: the code goes to the outbox. The reply's data is
     * the request id the app sends back with the code.
     */
    private static Object sendPhoneCode(Call c) throws JSONException {
        String phone = phoneNumber(c);
        if (phone == null || !phone.matches("\\+?\\d{6,15}")) return c.fail("Please enter a valid phone number.");
        String code = String.valueOf(100000 + new java.util.Random().nextInt(900000));
        String requestId = UUID.randomUUID().toString();
        c.store.phoneCodes.put(requestId, new String[] {String.valueOf(c.user.id), phone, code});
        c.store.outbox.computeIfAbsent(phone, k -> new ArrayList<>()).add("Your code: " + code);
        return c.ok(requestId);
    }

    /** The avatars a user without photos may show (ids 1 to AVATARS; their pictures under /avatars/). */
    private static final int AVATARS = 6;

    private static Long avatarId(String text) {
        try {
            long id = Long.parseLong(text == null ? "" : text.trim());
            return id >= 1 && id <= AVATARS ? id : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The places the server knows: country code, region code, region name, its cities. */
    private static final String[][] PLACES = {
            {"DE", "BY", "Bavaria", "Munich,Nuremberg,Augsburg"}, {"DE", "BE", "Berlin", "Berlin"},
            {"DE", "HH", "Hamburg", "Hamburg"}, {"GB", "ENG", "England", "London,Manchester,Bristol"},
            {"GB", "SCT", "Scotland", "Edinburgh,Glasgow"}, {"US", "CA", "California", "Los Angeles,San Francisco"},
            {"US", "NY", "New York", "New York,Buffalo"}, {"TR", "34", "Istanbul", "Istanbul"}, {"TR", "06", "Ankara", "Ankara"}};

    /** A city's location id: its place row and its place in the row. */
    private static long locationId(int row, int city) {
        return row * 100L + city + 1;
    }

    /** The regions of a country; the first entry is the country itself (the app lists what follows it). */
    private static Object regions(Call c) throws JSONException {
        String country = c.param("countryCode");
        JSONArray list = new JSONArray().put(new JSONObject().put("country", String.valueOf(country)).put("region", "")
                .put("name", new java.util.Locale("", String.valueOf(country)).getDisplayCountry(java.util.Locale.ENGLISH)));
        for (String[] place : PLACES)
            if (place[0].equals(country)) list.put(new JSONObject().put("country", place[0]).put("region", place[1]).put("name", place[2]));
        return c.ok(list);
    }

    /** The cities of a region; the first entry is the region itself. */
    private static Object cities(Call c) throws JSONException {
        JSONArray list = new JSONArray();
        for (int row = 0; row < PLACES.length; row++) {
            if (!PLACES[row][0].equals(c.param("countryCode")) || !PLACES[row][1].equals(c.param("regionCode"))) continue;
            list.put(new JSONObject().put("locId", -1).put("city", PLACES[row][2]));
            String[] cities = PLACES[row][3].split(",");
            for (int i = 0; i < cities.length; i++) list.put(new JSONObject().put("locId", locationId(row, i)).put("city", cities[i]));
        }
        return c.ok(list);
    }

    /**
     * Moves the user to the city of a location update "country|region|name|location id"; answers
     * "country|region|city|location id", or null when the server knows no such city.
     */
    private static String moveTo(Store.User u, String value) {
        String[] parts = value == null ? new String[0] : value.split("\\|");
        if (parts.length < 4) return null;
        for (int row = 0; row < PLACES.length; row++) {
            String[] cities = PLACES[row][3].split(",");
            for (int i = 0; i < cities.length; i++) {
                if (!String.valueOf(locationId(row, i)).equals(parts[3].trim()) || !PLACES[row][0].equals(parts[0])) continue;
                u.countryCode = PLACES[row][0];
                u.country = new java.util.Locale("", u.countryCode).getDisplayCountry(java.util.Locale.ENGLISH);
                u.region = PLACES[row][2];
                u.city = cities[i];
                return u.countryCode + "|" + u.region + "|" + u.city + "|" + locationId(row, i);
            }
        }
        return null;
    }

    /** The phone number as typed, without spaces and dashes (an unencoded '+' comes as a space). */
    private static String phoneNumber(Call c) {
        return c.param("phoneNumber") == null ? null : c.param("phoneNumber").replaceAll("[\\s-]", "");
    }

    private static Object checkUserName(Call c) throws JSONException {
        String name = c.param("userName");
        if (name == null) name = c.param("username");
        Store.User other = c.store.findByLogin(name);
        // data "true": the name is taken by someone else (UpdateUserFragment 110 marks the field)
        return c.ok(String.valueOf(other != null && other.id != c.user.id));
    }
}
