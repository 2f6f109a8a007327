/*
 * Stand-in for the app's own server (which can't be had): its database, kept in memory.
 * Accounts, sessions, relations, visits, messages and files; what one request stores, later
 * requests read. Each part of the server adds its own records here next to these.
 */
package server;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Store {

    /**
     * One account. membership: N normal, V vip, L admin, D suspended, R removed. verified: NV, VE
     * (e-mail proven), D (removed by its owner, who may restore it).
     */
    static final class User {
        long id;
        String email, userName, password, name, sex, lang = "en", token;
        Long birthDate;
        String membership = "N", verified = "NV", photoVerified = "NV", phoneVerified = "NV", verifiedBeforeRemoval;
        String city = "", country = "", countryCode = "", region = "", aboutMe = "", mobile;
        Double lat, lng;
        boolean hideMyAge;
        int suspendMinutes, coins, diamonds;
        Long dueSuspendDate, dueMembershipDate, profilePhotoId, verificationPhotoId;
        long crDate, loginDate, logoutDate;
        String firebaseToken;
        final List<Long> photoIds = new ArrayList<>();
        final Map<String, String> settings = new HashMap<>();
        final Map<String, String> searchCriteria = new LinkedHashMap<>();
        /** The sticker groups the user has (ChatEndpoints): the emoji and the live's gift groups, and those got from the store. */
        final Set<String> stickerGroups = new LinkedHashSet<>(List.of("grp1", "grpg", "grpj", "grpa"));

        int age() {
            if (birthDate == null) return 0;
            Calendar born = Calendar.getInstance(), now = Calendar.getInstance();
            born.setTimeInMillis(birthDate);
            int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
            if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) age--;
            return age;
        }
    }

    /** A stored upload. */
    static final class FileRecord {
        long id, ownerId, crDate;
        Long profileId, msgId;
        String type, name, mime, duration, extraParams;
        byte[] bytes;
        /** Marked adult by its owner (photo/setasadult): sent in chats blurred. */
        boolean adult;
    }

    /** A direct or group message; msgId is the id the sending client gave it. */
    static final class Message {
        long id, fromId, toId, crDate;
        Long msgId, groupId, readDate;
        String type = "P", subType = "", subject = "", content = "";
        boolean deletedBySender, deletedByReceiver;
    }

    /** A like/dislike (value) by fromId on toId's item (type, typeId: e.g. PI and a photo id). */
    static final class Vote {
        long id, fromId, toId, crDate;
        Long typeId;
        String type, value;
    }

    /** A comment by fromId on toId's item (type, typeId). */
    static final class Comment {
        long id, fromId, toId, crDate;
        Long typeId;
        String type, message;
    }

    /** A group: its owner, settings by name (name, membersVisible, ...), members and requests with their dates. */
    static final class Group {
        long id, ownerId, crDate;
        final Map<String, String> settings = new HashMap<>();
        final Map<Long, Long> members = new LinkedHashMap<>();
        final Map<Long, Long> requests = new LinkedHashMap<>();

        boolean has(long userId) {
            return userId == ownerId || members.containsKey(userId);
        }
    }

    /** A running live broadcast, named by its host's id; the socket keeps its audience. */
    static final class Broadcast {
        long hostId, streamId, startDate;
        boolean privateStream, hostMuted;
        /** live: the announcement the host has on (455) and the seats of its conference while one is on (445) */
        String password, allowedGender, allowedCountry, blockedCountry, lang, announcement, conferenceSeats;
        int loveCount, diamondCount;
        /** live: the group the broadcast was started for (selectedGroupId), null for none */
        Long groupId;
        final Set<Long> watching = new HashSet<>();
        final Set<Long> watched = new HashSet<>();
        /** live: who sent the host gifts (id -> gift count) and who showed love (404). */
        final Map<Long, Integer> senders = new LinkedHashMap<>();
        final Set<Long> lovers = new LinkedHashSet<>();
        /** live: a private broadcast's viewers who asked (2), were let in (3) or refused (4) */
        final Map<Long, Integer> access = new HashMap<>();
        /** live: the viewers the host made moderators (420, until 421) */
        final Set<Long> moderators = new LinkedHashSet<>();
    }

    static final class Visit {
        long visitorId, visitedId, time;
        boolean seen;
    }

    long nextId = 1000;
    /** The newest version of the app that the server offers (config lastAppVersionCode); 0: none. */
    int lastAppVersionCode;
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Long> sessions = new HashMap<>();
    final Map<Long, FileRecord> files = new HashMap<>();
    final List<Message> messages = new ArrayList<>();
    final List<Visit> visits = new ArrayList<>();
    final List<Vote> votes = new ArrayList<>();
    final List<Comment> comments = new ArrayList<>();
    final Map<Long, Group> groups = new LinkedHashMap<>();
    /** host id -> its running broadcast */
    final Map<Long, Broadcast> broadcasts = new LinkedHashMap<>();
    /** host id -> its broadcast removed over HTTP, until the host's end command (402) sums it up */
    final Map<Long, Broadcast> endedBroadcasts = new HashMap<>();
    /** follower id -> (followed id -> since) */
    final Map<Long, Map<Long, Long>> follows = new HashMap<>();
    /** blocker id -> ids blocked */
    final Map<Long, Set<Long>> blocks = new HashMap<>();
    final List<JSONObject> errorReports = new ArrayList<>();
    /** Abuse reports on profiles and comments. */
    final List<JSONObject> reports = new ArrayList<>();
    /** Interest shown in a profile: shower id -> (profile id -> since). */
    final Map<Long, Map<Long, Long>> interests = new HashMap<>();
    /** Live stream blocks: host id -> (blocked user id -> until, epoch ms). */
    final Map<Long, Map<Long, Long>> streamBlocks = new HashMap<>();
    /** Chat translation settings, keyed "<owner id>-<other id>". */
    final Map<String, JSONObject> translators = new HashMap<>();
    /** Phone codes waiting for their check: request id -> {user id, phone number, code}. */
    final Map<String, String[]> phoneCodes = new HashMap<>();
    /** The accounts that logged in with a device id (AccountEndpoints: one account a device). */
    final Map<String, Set<Long>> deviceAccounts = new HashMap<>();
    /** Story posts, oldest first (StoriesEndpoints). */
    final List<StoriesEndpoints.Post> storyPosts = new ArrayList<>();
    /** Mail and text messages the server would have sent (password reminders, codes): address -> texts. */
    final Map<String, List<String>> outbox = new HashMap<>();
    /** Wallets, store orders and web payments (MoneyEndpoints). */
    final MoneyEndpoints.Bank bank = new MoneyEndpoints.Bank();
    /** The old generation's trips (owner id -> type -> trip) and meeting requests (OldEndpoints). */
    final Map<Long, Map<Integer, OldEndpoints.Trip>> trips = new HashMap<>();
    final List<OldEndpoints.Meeting> meetings = new ArrayList<>();

    /**
     * The sticker catalog (ChatEndpoints): group code to its item paths under /img. grp1 holds
     * the emoji that go into message texts, grp2 stickers sent on their own, ac the chat
     * wallpapers.
     */
    private Map<String, List<String>> stickers;

    /** Per group: who has read its latest messages (ChatEndpoints, packet 31 -> 104). */
    final Map<Long, Set<Long>> groupReaders = new HashMap<>();

    Map<String, List<String>> stickers() {
        if (stickers == null) {
            stickers = new LinkedHashMap<>();
            List<String> emoji = new ArrayList<>(), cards = new ArrayList<>(), walls = new ArrayList<>();
            for (String name : new String[] {"v1_x11", "v1_o66", "v1_o40", "v1_l14", "v1_o58", "v1_l10", "v1_a6"})
                emoji.add("/stickers/grp1/" + name + ".png");
            for (int i = 1; i <= 6; i++) cards.add("/stickers/grp2/card" + i + ".png");
            for (int i = 1; i <= 3; i++) walls.add("/wallpapers/ac/wall" + i + ".png");
            stickers.put("grp1", emoji);
            stickers.put("grp2", cards);
            stickers.put("ac", walls);
            LiveEffectsEndpoints.addGiftGroups(stickers);
        }
        return stickers;
    }

    long newId() {
        return ++nextId;
    }

    User findByLogin(String login) {
        if (login == null) return null;
        for (User u : users.values())
            if (login.equalsIgnoreCase(u.email) || login.equalsIgnoreCase(u.userName)) return u;
        return null;
    }

    User user(Long id) {
        return id == null ? null : users.get(id);
    }

    /** Creates the account; the user name is the part of the e-mail before '@', made unique. */
    User createUser(String email, String password, String name, String sex, String birthDate, String lang) {
        User u = new User();
        u.id = newId();
        u.email = email;
        u.password = password;
        u.name = name;
        u.sex = "F".equals(sex) ? "F" : "M";
        u.birthDate = parseDate(birthDate);
        if (lang != null && !lang.isEmpty() && !"null".equals(lang)) u.lang = lang;
        String base = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
        String userName = base;
        for (int i = 2; findByLogin(userName) != null; i++) userName = base + i;
        u.userName = userName;
        u.token = UUID.randomUUID().toString().replace("-", "");
        u.crDate = System.currentTimeMillis();
        users.put(u.id, u);
        return u;
    }

    String openSession(User u) {
        String id = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
        sessions.put(id, u.id);
        u.loginDate = System.currentTimeMillis();
        return id;
    }

    /** Ends the user's sessions; the old token no longer signs requests or sockets in. */
    void closeSessions(User u) {
        sessions.values().removeIf(id -> id == u.id);
        u.token = UUID.randomUUID().toString().replace("-", "");
        u.logoutDate = System.currentTimeMillis();
    }

    boolean isBlocked(long blocker, long blocked) {
        Set<Long> set = blocks.get(blocker);
        return set != null && set.contains(blocked);
    }

    boolean isFollowing(long follower, long followed) {
        Map<Long, Long> map = follows.get(follower);
        return map != null && map.containsKey(followed);
    }

    /** Dates come as epoch milliseconds or as the date picker's text. */
    static Long parseDate(String text) {
        if (text == null || text.isEmpty() || "null".equals(text)) return null;
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException ignored) {
        }
        for (String pattern : new String[] {"dd.MM.yyyy", "dd/MM/yyyy", "yyyy-MM-dd", "MM/dd/yyyy"}) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setLenient(false);
                return format.parse(text).getTime();
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    /** The "state" of replies: the current user's account fields. */
    JSONObject state(User u) throws JSONException {
        JSONObject s = new JSONObject();
        if (u == null) return s;
        s.put("id", u.id).put("name", u.name).put("username", u.userName).put("email", u.email)
                .put("password", u.password).put("token", u.token).put("lang", u.lang)
                .put("membership", u.membership).put("verified", u.verified)
                .put("phoneVerified", u.phoneVerified).put("photoVerified", u.photoVerified)
                .put("suspendMinutes", u.suspendMinutes);
        if (u.dueSuspendDate != null) s.put("dueSuspendDate", u.dueSuspendDate);
        if (u.dueMembershipDate != null) s.put("dueMembershipDate", u.dueMembershipDate);
        return s;
    }

    /**
     * A profile as the app's profile parsers read it. The account block carries the private
     * fields (e-mail, password, token) only for the user's own profile; viewer adds the relation.
     */
    JSONObject profile(User u, User viewer) throws JSONException {
        boolean own = viewer != null && viewer.id == u.id;
        JSONObject p = new JSONObject();
        p.put("id", u.id).put("sex", u.sex).put("name", u.name).put("age", u.age())
                .put("photoCount", u.photoIds.size()).put("status", online(u.id) ? 1 : 0)
                .put("sexLongName", "F".equals(u.sex) ? "Female" : "Male")
                .put("profession", "").put("aboutMe", u.aboutMe).put("aboutOpponent", "")
                .put("crDate", u.crDate).put("hideMyAge", u.hideMyAge)
                .put("photoVerified", u.photoVerified).put("phoneVerified", u.phoneVerified)
                .put("interests", "").put("activities", "").put("music", "").put("tvShows", "")
                .put("movies", "").put("books", "").put("ipAddress", "").put("userAgent", "").put("deviceId", "")
                .put("currCity", u.city).put("currCountry", u.country).put("currCountryCode", u.countryCode)
                .put("region", u.region).put("mapLocation", "")
                .put("followerCount", follows.values().stream().filter(m -> m.containsKey(u.id)).count())
                .put("followingCount", follows.getOrDefault(u.id, Map.of()).size());
        if (u.birthDate != null) p.put("birthDate", u.birthDate);
        if (u.profilePhotoId != null) p.put("profilePhotoId", u.profilePhotoId);
        if (u.loginDate > 0) p.put("loginDate", u.loginDate);
        if (u.logoutDate > 0) p.put("logoutDate", u.logoutDate);
        if (u.lat != null) p.put("lat", u.lat).put("lng", u.lng);
        if (own && u.mobile != null) p.put("mobile", u.mobile);
        if (!u.photoIds.isEmpty()) {
            StringBuilder ids = new StringBuilder();
            for (Long id : u.photoIds) ids.append(ids.length() > 0 ? "," : "").append(id);
            p.put("photos", ids.toString());
        }
        JSONObject account = new JSONObject();
        account.put("name", u.name).put("username", u.userName).put("email", own ? u.email : "")
                .put("password", own ? u.password : "").put("lang", u.lang).put("verified", u.verified)
                .put("photoVerified", u.photoVerified).put("phoneVerified", u.phoneVerified)
                .put("membership", u.membership).put("suspendMinutes", u.suspendMinutes);
        if (u.dueSuspendDate != null) account.put("dueSuspendDate", u.dueSuspendDate);
        if (u.dueMembershipDate != null) account.put("dueMembershipDate", u.dueMembershipDate);
        if (own && !u.searchCriteria.isEmpty()) {
            JSONObject criteria = new JSONObject();
            for (Map.Entry<String, String> e : u.searchCriteria.entrySet()) criteria.put(e.getKey(), Call.typed(e.getValue()));
            p.put("searchCriteria", criteria);
        }
        if (own) {
            account.put("token", u.token);
            MoneyEndpoints.Wallet wallet = bank.wallet(u.id);
            account.put("coinDTO", new JSONObject().put("profileId", u.id).put("amount", u.coins)
                    .put("boughtAmount", wallet.coinsBought).put("earnedAmount", wallet.coinsEarned)
                    .put("usages", MoneyEndpoints.usages(wallet)));
            account.put("diamondDTO", new JSONObject().put("profileId", u.id).put("amount", u.diamonds));
        }
        p.put("account", account);
        if (viewer != null && !own)
            p.put("relation", new JSONObject().put("blockedMe", isBlocked(u.id, viewer.id))
                    .put("iBlocked", isBlocked(viewer.id, u.id)).put("restricted", false)
                    .put("following", isFollowing(viewer.id, u.id)).put("follower", isFollowing(u.id, viewer.id)));
        return p;
    }

    boolean online(long userId) {
        SocketHub hub = StandInServer.hub;
        return hub != null && hub.isOnline(userId);
    }
}
