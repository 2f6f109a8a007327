/*
 * Stand-in for the app's own server (which can't be had): the chat part. Messages sent over HTTP
 * (sendmsg) or the web socket (packet 0/1/100) are stored and delivered to the receiver's open
 * sockets; history, read marks (readallmessages, packet 31), removal (removemessages, packet 32,
 * removeinbox), reactions (reactmsg, packet 35), translation settings and the call permission.
 */
package server;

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
            Store.Group group = store.groups.get(longValue(f.tag("grpId")));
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
            if (f.packetType != 1) {
                Store.Message m = save(store, f.from, f.target, f.tag("msg"), f.tag("st"), f.tag("sb"), f.packetId);
                if (group != null) m.groupId = group.id;
            }
            if (group == null) return false;
            // A group message goes to every member but the sender.
            Set<Long> members = new HashSet<>(group.members.keySet());
            members.add(group.ownerId);
            members.remove(f.from);
            for (Long id : members) f.relayTo(id);
        }
        return true;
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
            if (m.msgId == null || !wanted.contains(m.msgId)) continue;
            if (m.fromId == userId) {
                m.type = "D";
                m.deletedBySender = true;
            } else if (m.toId == userId) {
                m.deletedByReceiver = true;
            }
        }
    }

    private static Object sendMessage(Call c) throws JSONException {
        Store.User to = c.store.user(c.longParam("profileId"));
        if (to == null || "R".equals(to.membership)) return c.fail("This profile is not available.");
        if (c.store.isBlocked(to.id, c.user.id)) return c.fail("This user does not accept your messages.");
        Long clientId = c.longParam("msgId");
        if (byClientId(c.store, clientId) != null) return c.ok();
        String content = c.param("content");
        if (content != null) content = content.replace('^', '&');
        Store.Message m = save(c.store, c.user.id, to.id, content, c.param("subType"), c.param("subject"), clientId);
        SocketHub.push(to.id, c.user, m.msgId, 0, m.subType, m.content, m.subject);
        return c.ok();
    }

    static JSONObject message(Store store, Store.Message m, Store.User viewer) throws JSONException {
        JSONObject json = new JSONObject().put("id", m.id).put("msgId", m.msgId).put("fromProfileId", m.fromId)
                .put("toProfileId", m.toId).put("crDate", m.crDate).put("type", m.type).put("subType", m.subType)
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
        Store.User other = c.store.user(c.longParam("toProfileId"));
        if (other == null) return c.fail("This profile is not available.");
        long me = c.user.id;
        List<Store.Message> talk = new ArrayList<>();
        for (Store.Message m : c.store.messages) {
            boolean mine = m.fromId == me && m.toId == other.id && !(m.deletedBySender && !"D".equals(m.type));
            boolean theirs = m.fromId == other.id && m.toId == me && !m.deletedByReceiver;
            if ((mine || theirs) && m.groupId == null) talk.add(m);
        }
        int page = c.intParam("page", 0), count = c.intParam("recordCount", 50);
        int end = Math.max(talk.size() - page * count, 0), start = count > 0 ? Math.max(end - count, 0) : 0;
        JSONArray messages = new JSONArray();
        for (Store.Message m : talk.subList(start, end)) messages.put(message(c.store, m, c.user));
        JSONObject data = new JSONObject().put("person", c.store.profile(other, c.user)).put("messages", messages)
                .put("relation", PeopleEndpoints.relation(c.store, c.user, other));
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
        return c.ok();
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
}
