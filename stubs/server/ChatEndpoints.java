/*
 * Stand-in for the app's own server (which can't be had): the chat part. Messages sent over HTTP
 * (sendmsg) or the web socket (packet 0/1/100) are stored and delivered to the receiver's open
 * sockets; history, read marks (readallmessages, packet 31), removal (removemessages, packet 32,
 * removeinbox), reactions (reactmsg, packet 35), group chats (a message to a group goes to its
 * members), translation settings and the call permission; and a stand-in for the outside
 * translation service that the chat's translator calls.
 */
package server;

import static server.StandInServer.open;
import static server.StandInServer.route;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ChatEndpoints {

    private ChatEndpoints() {
    }

    /** The version of the sticker set (config sVer); the stand-in's set doesn't change. */
    static final int STICKERS_VERSION = 1;

    static void register() {
        route("/rest/msg/sendmsg", ChatEndpoints::sendMessage);
        route("/rest/msg/loadhistory", ChatEndpoints::loadHistory);
        route("/rest/msg/readallmessages", c -> {
            markRead(c.store, c.longParam("profileId"), c.user.id);
            return c.ok();
        });
        route("/rest/msg/removemessages", ChatEndpoints::removeMessages);
        route("/rest/msg/removeinbox", ChatEndpoints::removeInbox);
        route("/rest/msg/reactmsg", c -> {
            Store.Message m = byClientId(c.store, c.longParam("msgId"));
            if (m == null) return c.fail("Message not found.");
            m.subject = c.param("subject");
            return c.ok();
        });
        route("/rest/msg/loadtranslator", c -> c.ok(translator(c.store, c.user.id, c.longParam("profileId"), c.user.lang)));
        route("/rest/chat/savetranslatorinfo", ChatEndpoints::saveTranslator);
        // The outside translation service (chat_translate_service_url), not the app's server: the
        // text marked with the target language, in that service's reply [[["translation","text"]],null,"auto"].
        open("/translate_a/single", c -> new Call.Raw(200, "application/json; charset=utf-8", new JSONArray()
                .put(new JSONArray().put(new JSONArray().put("[" + c.param("tl") + "] " + c.param("q")).put(c.param("q"))))
                .put(JSONObject.NULL).put(c.param("sl")).toString().getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        registerLists();
        route("/rest/check/permission", c -> {
            Store.User other = c.store.user(c.longParam("profileId"));
            if (other == null || "R".equals(other.membership)) return c.fail("This profile is not available.");
            if (c.store.isBlocked(other.id, c.user.id)) return c.fail("This user does not accept your calls.");
            return c.ok();
        });
    }

    static void registerPackets() {
        for (int type : new int[] {0, 1, 100}) SocketHub.onPacket(type, ChatEndpoints::socketMessage);
        SocketHub.onPacket(31, f -> {
            synchronized (StandInServer.store) {
                Store.Group group = StandInServer.store.groups.get(f.target);
                if (group != null && group.has(f.from)) {
                    // A group read: the reader joins the read-by list of the group's latest
                    // messages, which goes to every member (packet 104).
                    StandInServer.store.groupReaders.computeIfAbsent(group.id, k -> new java.util.LinkedHashSet<>()).add(f.from);
                    sendReaders(f.hub, group);
                    return true;
                }
                markRead(StandInServer.store, f.target, f.from);
            }
            return false;
        });
        SocketHub.onPacket(32, f -> {
            synchronized (StandInServer.store) {
                remove(StandInServer.store, f.from, Call.parseIds(f.tag("msg")));
            }
            return false;
        });
        SocketHub.onPacket(35, f -> {
            synchronized (StandInServer.store) {
                Store.Message m = byClientId(StandInServer.store, f.packetId);
                if (m != null) m.subject = f.tag("sb");
            }
            return false;
        });
    }

    /** A chat frame from the socket: stored (unless type 1, "don't save") and delivered. */
    private static boolean socketMessage(SocketHub.Frame f) throws JSONException {
        Store store = StandInServer.store;
        synchronized (store) {
            // The app sends a group message to the group's id (its subject names the sender's group role).
            Store.Group group = store.groups.get(f.tag("grpId") != null ? longValue(f.tag("grpId")) : Long.valueOf(f.target));
            Store.User to = store.user(f.target);
            String refusal = group != null ? (group.has(f.from) ? null : "You are not a member of this group.")
                    : to == null || "R".equals(to.membership) ? "This profile is not available."
                    : store.isBlocked(f.target, f.from) ? "This user does not accept your messages." : null;
            if (refusal != null) {
                f.acknowledge = false;
                f.hub.reply(f, new JSONObject().put("successful", false).put("msg", refusal));
                return true;
            }
            // A retried frame was already stored and delivered.
            if (f.packetId != null && byClientId(store, f.packetId) != null) return true;
            JSONObject unpaid = group == null ? MoneyEndpoints.messageCharge(store, store.user(f.from), to, f.tag("st"), f.tag("sb")) : null;
            if (unpaid != null) {
                f.acknowledge = false;
                f.hub.reply(f, unpaid);
                return true;
            }
            if (f.packetType != 1) {
                Store.Message m = save(store, f.from, f.target, f.tag("msg"), f.tag("st"), f.tag("sb"), f.packetId);
                if (group != null) m.groupId = group.id;
            }
            if (group == null) return false;
            // The members' apps know a group message by its group tag.
            if (f.tag("grpId") == null) f.chatMsg = f.chatMsg.replace("<source>", "<grpId>" + group.id + "</grpId><source>");
            // A new group message starts a new read-by list (its sender has read it).
            Set<Long> readers = new java.util.LinkedHashSet<>();
            readers.add(f.from);
            store.groupReaders.put(group.id, readers);
            // A group message goes to every member but the sender.
            Set<Long> members = new HashSet<>(group.members.keySet());
            members.add(group.ownerId);
            members.remove(f.from);
            for (Long id : members) f.relayTo(id);
        }
        return true;
    }

    /** Packet 104 to every member of a group: who has read its latest messages (id, name, sex, age, city, fileId). */
    private static void sendReaders(SocketHub hub, Store.Group group) throws JSONException {
        Store store = StandInServer.store;
        JSONArray list = new JSONArray();
        for (Long id : store.groupReaders.getOrDefault(group.id, new java.util.LinkedHashSet<>())) {
            Store.User u = store.user(id);
            if (u == null) continue;
            JSONObject reader = new JSONObject().put("id", u.id).put("name", u.name).put("sex", u.sex).put("age", String.valueOf(u.age())).put("city", u.city);
            if (u.profilePhotoId != null) reader.put("fileId", u.profilePhotoId);
            list.put(reader);
        }
        Set<Long> members = new HashSet<>(group.members.keySet());
        members.add(group.ownerId);
        for (Long to : members) {
            String chatMsg = "<id>" + store.newId() + "</id><fp>" + group.ownerId + "</fp><sex></sex><tp>" + to + "</tp><name></name><pid></pid>"
                    + "<aid></aid><msg>" + list + "</msg><source>eris</source><pt>104</pt><st></st><sb></sb><grpId>" + group.id
                    + "</grpId><mtime>" + System.currentTimeMillis() + "</mtime>";
            hub.send(to, new JSONObject().put("mtype", "chat").put("targetUserId", String.valueOf(to)).put("chatMsg", chatMsg).toString());
        }
    }

    private static Long longValue(String text) {
        try {
            return text == null ? null : Long.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Store.Message save(Store store, long from, long to, String content, String subType, String subject, Long clientId) {
        Store.Message m = new Store.Message();
        m.id = store.newId();
        m.msgId = clientId != null ? clientId : m.id;
        m.fromId = from;
        m.toId = to;
        m.content = content == null ? "" : content;
        m.subType = subType == null || "null".equals(subType) ? "" : subType;
        m.subject = subject == null || "null".equals(subject) ? "" : subject;
        m.crDate = System.currentTimeMillis();
        store.messages.add(m);
        return m;
    }

    static Store.Message byClientId(Store store, Long msgId) {
        if (msgId == null) return null;
        for (Store.Message m : store.messages) if (msgId.equals(m.msgId)) return m;
        return null;
    }

    private static void markRead(Store store, Long from, long to) {
        if (from == null) return;
        for (Store.Message m : store.messages)
            if (m.fromId == from && m.toId == to && m.readDate == null) m.readDate = System.currentTimeMillis();
    }

    /** Removes the messages (client ids, comma separated) for the user: a sender's for both sides. */
    private static void remove(Store store, long userId, Set<Long> wanted) {
        for (Store.Message m : store.messages) {
            // The app names a message by its own id (msgId), or by the server's id once loaded from the history.
            if (!(m.msgId != null && wanted.contains(m.msgId) || wanted.contains(m.id))) continue;
            if (m.fromId == userId) {
                m.type = "D";
                m.deletedBySender = true;
            } else if (m.toId == userId) {
                m.deletedByReceiver = true;
            }
        }
    }

    /** Whether the caller received the message the media belongs to (its receiver removes it once downloaded). */
    private static boolean receiverOf(Call c, Store.FileRecord f) {
        for (Store.Message m : c.store.messages)
            if (f.msgId.equals(m.msgId) && m.fromId == f.ownerId && m.toId == c.user.id) return true;
        return false;
    }

    private static Object sendMessage(Call c) throws JSONException {
        Store.Group group = c.store.groups.get(c.longParam("profileId"));
        if (group != null) return sendGroupMessage(c, group);
        Store.User to = c.store.user(c.longParam("profileId"));
        if (to == null || "R".equals(to.membership)) return c.fail("This profile is not available.");
        if (c.store.isBlocked(to.id, c.user.id)) return c.fail("This user does not accept your messages.");
        Long clientId = c.longParam("msgId");
        if (byClientId(c.store, clientId) != null) return c.ok();
        JSONObject unpaid = MoneyEndpoints.messageCharge(c.store, c.user, to, c.param("subType"), c.param("subject"));
        if (unpaid != null) return unpaid;
        String content = c.param("content");
        if (content != null) content = content.replace('^', '&');
        Store.Message m = save(c.store, c.user.id, to.id, content, c.param("subType"), c.param("subject"), clientId);
        SocketHub.push(to.id, c.user, m.msgId, 0, m.subType, m.content, m.subject);
        return c.ok();
    }

    /** A message to a group (sendmsg to the group's id): kept as the group's and sent to every other member. */
    private static Object sendGroupMessage(Call c, Store.Group group) throws JSONException {
        if (!group.has(c.user.id)) return c.fail("You are not a member of this group.");
        Long clientId = c.longParam("msgId");
        if (byClientId(c.store, clientId) != null) return c.ok();
        String content = c.param("content");
        if (content != null) content = content.replace('^', '&');
        Store.Message m = save(c.store, c.user.id, group.id, content, c.param("subType"), c.param("subject"), clientId);
        m.groupId = group.id;
        Set<Long> readers = new java.util.LinkedHashSet<>();
        readers.add(c.user.id);
        c.store.groupReaders.put(group.id, readers);
        Set<Long> members = new HashSet<>(group.members.keySet());
        members.add(group.ownerId);
        members.remove(c.user.id);
        SocketHub hub = StandInServer.hub;
        if (hub != null) for (Long to : members) {
            String chatMsg = "<id>" + m.msgId + "</id><fp>" + c.user.id + "</fp><sex>" + c.user.sex + "</sex><tp>" + group.id + "</tp><name>" + c.user.name
                    + "</name><pid>" + c.user.profilePhotoId + "</pid><aid>" + c.user.id + "</aid><msg>" + m.content + "</msg><source>eris</source><pt>0</pt><st>"
                    + m.subType + "</st><sb>" + m.subject + "</sb><grpId>" + group.id + "</grpId><mtime>" + System.currentTimeMillis() + "</mtime>";
            hub.send(to, new JSONObject().put("mtype", "chat").put("targetUserId", String.valueOf(to)).put("chatMsg", chatMsg).toString());
        }
        return c.ok();
    }

    static JSONObject message(Store store, Store.Message m, Store.User viewer) throws JSONException {
        JSONObject json = new JSONObject().put("id", m.id).put("msgId", m.msgId).put("fromProfileId", m.fromId)
                .put("toProfileId", m.toId).put("crDate", m.crDate)
                // The record type is its delivery state, as the app reads it: D deleted, R read, C delivered and unread.
                .put("type", "D".equals(m.type) ? "D" : m.readDate != null ? "R" : "C").put("subType", m.subType)
                .put("subject", m.subject)
                .put("content", "D".equals(m.type) ? "" : m.content).put("status", m.readDate == null ? "N" : "R");
        if (m.readDate != null) json.put("readDate", m.readDate);
        if (m.groupId != null) json.put("groupId", m.groupId);
        Store.User from = store.user(m.fromId);
        if (from != null) json.put("person", store.profile(from, viewer));
        return json;
    }

    /** The conversation with toProfileId, newest page first (page 0 = the latest recordCount). */
    private static Object loadHistory(Call c) throws JSONException {
        Long toId = c.longParam("toProfileId");
        // A group's chat: its members' messages to the group; its owner stands as the other side.
        Store.Group group = toId == null ? null : c.store.groups.get(toId);
        if (group != null && !group.has(c.user.id)) return c.fail("You are not a member of this group.");
        // -100 is the chat of the service's notices: the admin account's messages.
        Store.User other = group != null ? c.store.user(group.ownerId) : Long.valueOf(-100L).equals(toId) ? AccountEndpoints.admin(c.store) : c.store.user(toId);
        if (other == null) return c.fail("This profile is not available.");
        long me = c.user.id;
        List<Store.Message> talk = new ArrayList<>();
        for (Store.Message m : c.store.messages) {
            boolean mine = m.fromId == me && m.toId == other.id && !(m.deletedBySender && !"D".equals(m.type));
            boolean theirs = m.fromId == other.id && m.toId == me && !m.deletedByReceiver;
            if (group != null ? m.groupId != null && m.groupId == group.id : (mine || theirs) && m.groupId == null) talk.add(m);
        }
        int page = c.intParam("page", 0), count = c.intParam("recordCount", 50);
        int end = Math.max(talk.size() - page * count, 0), start = count > 0 ? Math.max(end - count, 0) : 0;
        JSONArray messages = new JSONArray();
        for (Store.Message m : talk.subList(start, end)) messages.put(message(c.store, m, c.user));
        JSONObject data = new JSONObject().put("person", c.store.profile(other, c.user)).put("messages", messages)
                .put("relation", group != null ? null : PeopleEndpoints.relation(c.store, c.user, other));
        if (c.flag("translateInfoRequired")) data.put("translateDTO", translator(c.store, me, other.id, c.user.lang));
        return c.ok(data);
    }

    private static Object removeMessages(Call c) throws JSONException {
        remove(c.store, c.user.id, c.ids("messageIds"));
        return c.ok();
    }

    /** Clears whole conversations with the given people (comma separated ids). */
    private static Object removeInbox(Call c) throws JSONException {
        Set<Long> people = c.ids("peopleIds");
        long me = c.user.id;
        for (Store.Message m : c.store.messages) {
            if (m.fromId == me && people.contains(m.toId)) m.deletedBySender = true;
            if (m.toId == me && people.contains(m.fromId)) m.deletedByReceiver = true;
        }
        return c.ok(conversations(c, c.intParam("onlineStatus", 0), false));
    }

    static JSONObject translator(Store store, long owner, Long other, String lang) throws JSONException {
        JSONObject saved = store.translators.get(owner + "-" + other);
        if (saved != null) return saved;
        return new JSONObject().put("firstPersonId", owner).put("secondPersonId", other).put("fromTranslate", false)
                .put("toTranslate", false).put("fromKeepOriginal", true).put("toKeepOriginal", true)
                .put("fromLanguage", lang == null ? "en" : lang).put("toLanguage", lang == null ? "en" : lang);
    }

    /** Keeps every parameter the translator panel sends, over the defaults. */
    private static Object saveTranslator(Call c) throws JSONException {
        Long other = c.longParam("secondPersonId");
        if (other == null) other = c.longParam("profileId");
        JSONObject settings = translator(c.store, c.user.id, other, c.user.lang);
        for (Map.Entry<String, String> e : c.params.entrySet()) {
            if (e.getKey().startsWith("c_") || "lang".equals(e.getKey())) continue;
            settings.put(e.getKey(), Call.typed(e.getValue()));
        }
        c.store.translators.put(c.user.id + "-" + other, settings);
        return c.ok(settings);
    }

    // ---------------------------------------------------------------- message tabs, notices, stickers

    static void registerLists() {
        route("/rest/msg/loadinbox", c -> c.ok(conversations(c, c.intParam("onlineStatus", 0), false)));
        route("/rest/msg/loadlastcontactchats", c -> c.ok(conversations(c, 0, true)));
        route("/rest/msg/loadnotifications", ChatEndpoints::notices);
        route("/rest/msg/removenotifications", c -> {
            long adminId = AccountEndpoints.admin(c.store).id;
            Set<Long> ids = c.ids("notificationIds");
            for (Store.Message m : c.store.messages)
                if (m.fromId == adminId && m.toId == c.user.id && ids.contains(m.msgId)) m.deletedByReceiver = true;
            return notices(c);
        });
        route("/rest/msg/removemedia", c -> {
            Long msgId = c.longParam("msgId");
            String type = c.param("mediaType");
            int removed = 0;
            for (Store.FileRecord f : new ArrayList<>(c.store.files.values()))
                if (msgId != null && msgId.equals(f.msgId) && (f.ownerId == c.user.id || receiverOf(c, f)) && (type == null || type.equals(f.type))) {
                    c.store.files.remove(f.id);
                    removed++;
                }
            return removed > 0 ? c.ok() : c.fail("This media is not available.");
        });
        route("/rest/photo/setasadult", c -> {
            Long fileId = c.longParam("fileId");
            Store.FileRecord f = fileId == null ? null : c.store.files.get(fileId);
            if (f == null || f.ownerId != c.user.id) return c.fail("This photo is not available.");
            f.adult = true;
            return c.ok();
        });
        route("/rest/profile/load_block_list", ChatEndpoints::blockList);
        route("/rest/profile/remove_block", c -> {
            Set<Long> blocked = c.store.blocks.get(c.user.id);
            if (blocked != null) blocked.removeAll(c.ids("friendIds"));
            return blockList(c);
        });
        open("/img/*", c -> {
            String path = c.path.substring("/img".length());
            if (path.startsWith("/gifts/") && PeopleEndpoints.GIFTS.contains(path.substring("/gifts/".length())))
                return new Call.Raw(200, "image/png", placeholder(path.hashCode()));
            for (Map.Entry<String, List<String>> group : c.store.stickers().entrySet()) {
                int index = group.getValue().indexOf(path);
                if (index >= 0) return new Call.Raw(200, "image/png", placeholder(group.getKey().hashCode() * 31 + index));
            }
            return Call.notFound();
        });
        // the pictures of the GIF service's stand-in (com.giphy.sdk.core.network.api.GPHApiClient): one GIF a name
        open("/giphy/media/*", c -> {
            String name = c.path.substring("/giphy/media/".length());
            if (!name.matches("[a-z0-9]+\\.gif")) return Call.notFound();
            // Each name gets one still 120x80 frame of a single colour taken from the name's hash,
            // unlike the GIF service, whose media are the GIFs' own pictures, usually animated.
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(120, 80, java.awt.image.BufferedImage.TYPE_INT_RGB);
            int rgb = 0x404040 | (name.hashCode() & 0xBFBFBF);
            for (int x = 0; x < 120; x++) for (int y = 0; y < 80; y++) image.setRGB(x, y, rgb);
            java.io.ByteArrayOutputStream gif = new java.io.ByteArrayOutputStream();
            try {
                javax.imageio.ImageIO.write(image, "gif", gif);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            return new Call.Raw(200, "image/gif", gif.toByteArray());
        });
        route("/rest/sticker/loadgroups", c -> {
            JSONArray groups = new JSONArray();
            // the store's sticker groups: not the wallpapers (ac) nor the live's gift groups (StickerManager's grpg, grpj, grpa)
            for (Map.Entry<String, List<String>> group : c.store.stickers().entrySet())
                if (!java.util.Arrays.asList("ac", "grpg", "grpj", "grpa").contains(group.getKey()))
                    groups.put(new JSONObject().put("groupCode", group.getKey()).put("groupName", group.getKey().toUpperCase())
                        .put("groupIcon", group.getValue().get(0)));
            return c.ok(groups);
        });
        route("/rest/sticker/loaditems", c -> {
            List<String> items = c.store.stickers().get(c.param("groupCode"));
            if (items == null) return c.fail("This sticker group is not available.");
            c.user.stickerGroups.add(c.param("groupCode"));
            return c.ok(stickerItems(c.param("groupCode"), items));
        });
        // the groups this user has (the login's sync stores each one as owned)
        route("/rest/sticker/loadallitems", c -> {
            JSONObject all = new JSONObject();
            for (String group : c.user.stickerGroups) all.put(group, stickerItems(group, c.store.stickers().get(group)));
            return c.ok(all);
        });
        route("/rest/sticker/loadwallpapers", c -> {
            List<String> items = c.store.stickers().get(c.param("groupCode"));
            JSONArray list = new JSONArray();
            if (items != null) for (String item : items) list.put(new JSONObject().put("code", item).put("path", item));
            return c.ok(list);
        });
    }

    /** The users the user blocks; a removal answers with the list as it is now. */
    private static Object blockList(Call c) throws JSONException {
        JSONArray list = new JSONArray();
        Set<Long> blocked = c.store.blocks.get(c.user.id);
        if (blocked != null)
            for (Long id : blocked) {
                Store.User u = c.store.user(id);
                if (u != null) list.put(new JSONObject().put("id", u.id).put("secondPersonId", u.id).put("personDTO", c.store.profile(u, c.user)));
            }
        return c.ok(list);
    }

    static JSONArray stickerItems(String group, List<String> items) throws JSONException {
        JSONArray list = new JSONArray();
        for (String item : items) list.put(new JSONObject().put("groupCode", group).put("groupIcon", items.get(0)).put("itemIcon", item)
                .put("price", LiveEffectsEndpoints.price(group, item)));
        return list;
    }

    /**
     * The user's conversations, newest first, each as its last message with the other side as
     * "person" and the count of its unread messages: tab 1 only people online, 4 only people the
     * user follows, 5 only groups, any other tab every person (lastContacts: every one, groups
     * too).
     */
    private static JSONArray conversations(Call c, int tab, boolean lastContacts) throws JSONException {
        long me = c.user.id;
        Map<String, Store.Message> last = new java.util.LinkedHashMap<>();
        Map<String, Integer> unread = new java.util.HashMap<>();
        Map<String, Integer> read = new java.util.HashMap<>();
        for (Store.Message m : c.store.messages) {
            boolean mine = m.fromId == me, theirs = m.toId == me;
            if (m.groupId != null) {
                Store.Group g = c.store.groups.get(m.groupId);
                if (g == null || !g.has(me)) continue;
            } else if (!(mine && !m.deletedBySender || theirs && !m.deletedByReceiver)) {
                continue;
            }
            String key = m.groupId != null ? "g" + m.groupId : "p" + (mine ? m.toId : m.fromId);
            last.put(key, m);
            if (m.groupId == null && theirs && m.readDate == null) unread.merge(key, 1, Integer::sum);
            else if (m.groupId == null) read.merge(key, 1, Integer::sum);
        }
        List<Map.Entry<String, Store.Message>> rows = new ArrayList<>(last.entrySet());
        rows.sort((a, b) -> Long.compare(b.getValue().crDate, a.getValue().crDate));
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Store.Message> row : rows) {
            Store.Message m = row.getValue();
            boolean group = m.groupId != null;
            if (!lastContacts && (tab == 5) != group) continue;
            Store.User other = group ? c.store.user(m.toId) : c.store.user(m.fromId == me ? m.toId : m.fromId);
            if (other == null) continue;
            if (tab == 1 && !c.store.online(other.id)) continue;
            if (tab == 4 && !c.store.isFollowing(me, other.id)) continue;
            JSONObject json = message(c.store, m, c.user).put("person", c.store.profile(other, c.user))
                    .put("unreadCount", unread.getOrDefault(row.getKey(), 0)).put("readCount", read.getOrDefault(row.getKey(), 0));
            list.put(json);
        }
        return list;
    }

    /** The service's notices to the user (the admin account's messages), newest first. */
    private static Object notices(Call c) throws JSONException {
        long adminId = AccountEndpoints.admin(c.store).id;
        JSONArray list = new JSONArray();
        for (int i = c.store.messages.size() - 1; i >= 0; i--) {
            Store.Message m = c.store.messages.get(i);
            if (m.fromId == adminId && m.toId == c.user.id && !m.deletedByReceiver) list.put(message(c.store, m, c.user));
        }
        return c.ok(list);
    }

    /**
     * A sticker's or wallpaper's picture: the catalog has no art, so each item is a plain 64x64
     * square in a colour of its own (seed), as a PNG.
     */
    static byte[] placeholder(int seed) {
        try {
            int size = 64;
            int rgb = 0x404040 | (seed & 0xBFBFBF);
            byte[] raw = new byte[size * (size * 3 + 1)];
            for (int y = 0, at = 0; y < size; y++) {
                raw[at++] = 0;
                for (int x = 0; x < size; x++) {
                    raw[at++] = (byte) (rgb >> 16);
                    raw[at++] = (byte) (rgb >> 8);
                    raw[at++] = (byte) rgb;
                }
            }
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
            chunk(png, "IHDR", header.array());
            java.io.ByteArrayOutputStream packed = new java.io.ByteArrayOutputStream();
            try (java.util.zip.DeflaterOutputStream out = new java.util.zip.DeflaterOutputStream(packed)) {
                out.write(raw);
            }
            chunk(png, "IDAT", packed.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(java.io.ByteArrayOutputStream png, String type, byte[] data) throws java.io.IOException {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        byte[] name = type.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        crc.update(name);
        crc.update(data);
        png.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(name);
        png.write(data);
        png.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
