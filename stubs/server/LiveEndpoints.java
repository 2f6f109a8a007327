/*
 * Stand-in for the app's own server (which can't be had): the live broadcast part. A broadcast is
 * named by its host's id: the host starts it (broadcast add, or its own 401 on the socket) and
 * ends it (broadcast remove, or its 402). Packet 400 commands sent to a running broadcast are
 * tagged with <bsid> and relayed to the host and the viewers that joined (401) and have not left
 * (402); the host's 402 carries the broadcast's summary (counts and lists) and comes back to the
 * host as well, a viewer's 401 comes back to that viewer with the room's state (the announcement the
 * host has on, 455, and its conference's seats and the host's mute, 445). A private broadcast admits
 * the viewers its host lets in (413-416); moderator changes (420/421) carry the new list; an admin's
 * warning, suspension or removal of a member (465) goes to that member as a notice. Commands to
 * anyone else go to that user alone. The list, the checks before viewing and creating. No media
 * server is rebuilt: a running broadcast's stream plays as a second of silence.
 */
package server;

import static server.StandInServer.route;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

final class LiveEndpoints {

    private LiveEndpoints() {
    }

    static void register() {
        route("/rest/broadcast/add", LiveEndpoints::add);
        route("/rest/broadcast/remove", c -> {
            // the host's end command (402) may come after this: it still finds the broadcast to sum up
            Store.Broadcast ended = "broadcaster".equals(c.param("type")) ? c.store.broadcasts.remove(c.user.id) : null;
            if (ended != null) c.store.endedBroadcasts.put(c.user.id, ended);
            return c.ok();
        });
        route("/rest/broadcast/load", LiveEndpoints::load);
        route("/rest/broadcast/beforecreate", LiveEndpoints::beforeCreate);
        route("/rest/broadcast/beforeview", LiveEndpoints::beforeView);
        // a running broadcast's stream (the settings' liveStreamUrl + its stream id), so that a viewer's player starts
        StandInServer.open("/live/*", c -> {
            String key = c.path.substring(c.path.lastIndexOf('/') + 1);
            for (Store.Broadcast b : c.store.broadcasts.values()) if (String.valueOf(b.streamId).equals(key)) return new Call.Raw(200, "audio/wav", silence());
            return Call.notFound();
        });
    }

    /** One second of silence as a WAV file (8 kHz, 16-bit mono). */
    private static byte[] silence() {
        ByteBuffer wav = ByteBuffer.allocate(44 + 16000).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + 16000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(16000);
        return wav.array();
    }

    static void registerPackets() {
        SocketHub.onPacket(400, LiveEndpoints::command);
    }

    private static Store.Broadcast start(Store store, long hostId) {
        Store.Broadcast b = store.broadcasts.get(hostId);
        if (b == null) {
            b = new Store.Broadcast();
            b.hostId = hostId;
            b.streamId = store.newId();
            b.startDate = System.currentTimeMillis();
            store.broadcasts.put(hostId, b);
            store.endedBroadcasts.remove(hostId);
            // blocks "until the broadcast ends" end with the host's previous broadcast
            Map<Long, Long> streamBlocked = store.streamBlocks.get(hostId);
            if (streamBlocked != null) streamBlocked.values().removeIf(until -> until == Long.MAX_VALUE);
        }
        return b;
    }

    /** The host starts (or updates) its broadcast; type "player" (a viewer) gets the gift lists its groupCodes name. */
    private static Object add(Call c) throws JSONException {
        if (!"broadcaster".equals(c.param("type"))) {
            JSONObject gifts = new JSONObject();
            for (String code : String.valueOf(c.param("groupCodes")).split("_"))
                if (c.store.stickers().containsKey(code)) gifts.put(code, ChatEndpoints.stickerItems(code, c.store.stickers().get(code)));
            return c.ok(gifts);
        }
        Store.Broadcast b = start(c.store, c.user.id);
        b.privateStream = c.flag("privateStream");
        b.password = c.param("password");
        b.allowedGender = c.param("allowedGender");
        b.allowedCountry = c.param("allowedCountry");
        b.blockedCountry = c.param("blockedCountry");
        b.lang = c.param("langInfo");
        b.groupId = c.longParam("selectedGroupId");
        return c.ok(stream(c.store, b, c.user));
    }

    static JSONObject stream(Store store, Store.Broadcast b, Store.User viewer) throws JSONException {
        Store.User host = store.user(b.hostId);
        return new JSONObject().put("id", b.hostId).put("profileId", b.hostId).put("requestId", b.hostId).put("streamId", b.streamId)
                .put("startDate", b.startDate).put("viewerCount", b.watching.size()).put("loveCount", b.loveCount)
                .put("diamondCount", b.diamondCount).put("privateStream", b.privateStream).put("gender", host.sex)
                .put("allowedGender", b.allowedGender).put("allowedCountry", b.allowedCountry).put("lang", b.lang)
                .put("person", store.profile(host, viewer));
    }

    private static boolean allows(Store store, Store.Broadcast b, Store.User u) {
        if (u.id == b.hostId) return true;
        if (store.isBlocked(b.hostId, u.id)) return false;
        Map<Long, Long> streamBlocked = store.streamBlocks.get(b.hostId);
        Long blockedUntil = streamBlocked == null ? null : streamBlocked.get(u.id);
        if (blockedUntil != null && blockedUntil > System.currentTimeMillis()) return false;
        if (b.allowedGender != null && ("M".equals(b.allowedGender) || "F".equals(b.allowedGender)) && !b.allowedGender.equals(u.sex)) return false;
        if (b.allowedCountry != null && !b.allowedCountry.isEmpty() && !b.allowedCountry.contains(u.countryCode)) return false;
        return b.blockedCountry == null || u.countryCode.isEmpty() || !b.blockedCountry.contains(u.countryCode);
    }

    /**
     * The running broadcasts the user may watch, most viewers first; gender, the host's country
     * (countryCode) and the groups tab (searchType 3: broadcasts started for a group) narrow the list.
     */
    private static Object load(Call c) throws JSONException {
        List<Store.Broadcast> list = new ArrayList<>();
        String gender = c.param("gender"), country = c.param("countryCode");
        boolean groups = "3".equals(c.param("searchType"));
        for (Store.Broadcast b : c.store.broadcasts.values()) {
            Store.User host = c.store.user(b.hostId);
            if (host == null || !allows(c.store, b, c.user) || gender != null && !gender.equals(host.sex)) continue;
            if (country != null && !country.equalsIgnoreCase(host.countryCode) || groups && b.groupId == null) continue;
            list.add(b);
        }
        list.sort((a, b) -> b.watching.size() - a.watching.size());
        JSONArray data = new JSONArray();
        for (Store.Broadcast b : PeopleEndpoints.page(c, list)) data.put(stream(c.store, b, c.user));
        return c.ok(data);
    }

    /**
     * Before the host goes live: refused for restricted memberships; otherwise the stream settings
     * and the protocol (0: the RTMP publisher, not a conference call) come back.
     */
    private static Object beforeCreate(Call c) throws JSONException {
        if ("R".equals(c.user.membership) || "D".equals(c.user.membership)) return c.fail("Your account can't broadcast.");
        JSONObject settings = new JSONObject().put("width", 640).put("height", 480).put("bitrate", 800)
                .put("frameRate", 24).put("audioBitrate", 64).put("audioSampleRate", 44100).put("keyFrameInterval", 2);
        return c.ok(new JSONObject().put("protocol", 0).put("streamSettings", settings));
    }

    /** The people of one list of a broadcast, as the app's people-list panel reads them. */
    private static String people(Store store, Iterable<Long> ids, Map<Long, Integer> counts) throws JSONException {
        JSONArray list = new JSONArray();
        for (Long id : ids) {
            Store.User u = store.user(id);
            if (u == null) continue;
            JSONObject p = new JSONObject().put("id", u.id).put("name", u.name).put("sex", u.sex)
                    .put("age", String.valueOf(u.age())).put("city", u.city);
            if (u.profilePhotoId != null) p.put("fileId", u.profilePhotoId);
            if (counts != null && counts.get(id) != null) p.put("diamondCount", counts.get(id));
            list.put(p);
        }
        return list.toString();
    }

    private static Object beforeView(Call c) throws JSONException {
        Long hostId = c.longParam("broadcastId");
        if (hostId == null) hostId = c.longParam("profileId");
        Store.Broadcast b = hostId == null ? null : c.store.broadcasts.get(hostId);
        if (b == null) return c.fail("This broadcast has ended.");
        if (!allows(c.store, b, c.user)) return c.fail("You can't join this broadcast.");
        if (b.privateStream && b.hostId != c.user.id && !Integer.valueOf(3).equals(b.access.get(c.user.id))) return c.fail("This broadcast is private.");
        return c.ok(stream(c.store, b, c.user));
    }

    /** Who sent the host gifts, most first. */
    private static List<Long> topSenders(Store.Broadcast b) {
        List<Long> ids = new ArrayList<>(b.senders.keySet());
        ids.sort((x, y) -> b.senders.get(y) - b.senders.get(x));
        return ids;
    }

    /** What the end screen shows: viewer, diamond and love counts, and who watched, sent gifts and loved. */
    private static String summary(Store store, Store.Broadcast b) throws JSONException {
        return "<bvc>" + b.watched.size() + "</bvc><bdc>" + b.diamondCount + "</bdc><blc>" + b.loveCount + "</blc><viewers>"
                + people(store, b.watched, null) + "</viewers><diamonds>" + people(store, topSenders(b), b.senders) + "</diamonds><lovers>"
                + people(store, b.lovers, null) + "</lovers>";
    }

    private static boolean command(SocketHub.Frame f) throws Exception {
        int code = f.statusCode == null ? 0 : Integer.parseInt(f.statusCode.trim());
        long host = f.target;
        if (f.tag("bsid") == null) f.chatMsg += "<bsid>" + host + "</bsid>";
        Set<Long> recipients = new HashSet<>();
        Store store = StandInServer.store;
        synchronized (store) {
            String[] member = code == 465 && "L".equals(store.user(f.from).membership) ? f.tag("msg").split("\\|") : new String[0];
            if (member.length > 2 && member[2].matches("[WSD]")) {
                // An admin acted on a member (465 "<id>|<name>|<W warned, S suspended, D removed>", after its
                // acaction request): the member is told, in the form the app shows as a notice ("1|<text>").
                String done = "W".equals(member[2]) ? "warned you: please keep to the rules of the community"
                        : "S".equals(member[2]) ? "suspended your account for a day" : "removed your account";
                f.chatMsg = f.chatMsg.replaceFirst("<msg>.*?</msg>", "<msg>1|An admin " + done + ".</msg>");
                f.relayTo(Long.parseLong(member[0]));
                return true;
            }
            // the host lets a viewer into its private broadcast (415) or not (416): to that viewer
            Store.Broadcast own = store.broadcasts.get(f.from);
            if ((code == 415 || code == 416) && own != null) own.access.put(f.target, code == 415 ? 3 : 4);
            Store.Broadcast b = code == 401 && f.from == host ? start(store, host) : store.broadcasts.get(host);
            if (b == null && code == 402 && f.from == host) b = store.endedBroadcasts.get(host);
            if (b == null) {
                // No broadcast of that id runs: the command is for that user alone (409, 417, ...).
                if (f.target != f.from) f.relayTo(f.target);
                return true;
            }
            if (code == 413 && f.from != host) {
                // A viewer asks about a private broadcast: the host's answer is the viewer's access
                // (1 not asked yet, 2 asked, 3 let in, 4 refused).
                int status = b.access.getOrDefault(f.from, 1);
                f.chatMsg = f.chatMsg.replaceFirst("<fp>.*?</fp>", "<fp>" + host + "</fp>").replaceFirst("<msg>.*?</msg>", "<msg>" + status + "</msg>");
                f.acknowledge = false;
                f.relayTo(f.from);
                return true;
            }
            if (code == 414 && f.from != host) {
                // A viewer asks the host to be let in.
                if (!Integer.valueOf(3).equals(b.access.get(f.from))) b.access.put(f.from, 2);
                f.relayTo(host);
                return true;
            }
            if (code == 419 || code == 422 || code == 423) {
                // A viewer asks for a list of the broadcast (viewers, top gift senders, lovers):
                // the answer goes to the asker alone, the list as the message text.
                String list;
                if (code == 419) {
                    list = people(store, new ArrayList<>(b.watching), null);
                } else if (code == 422) {
                    list = people(store, topSenders(b), b.senders);
                } else {
                    list = people(store, new ArrayList<>(b.lovers), null);
                }
                f.chatMsg = f.chatMsg.replaceFirst("<msg>.*?</msg>", Matcher.quoteReplacement("<msg>" + list + "</msg>"));
                f.acknowledge = false;
                f.relayTo(f.from);
                return true;
            }
            if (code == 404) {
                // "1|..." is love, "2|<gift>|<gcnt>n</gcnt>..." a gift: the counts of the host's lists.
                String msg = f.tag("msg");
                if (msg != null && msg.startsWith("1|")) {
                    b.lovers.add(f.from);
                    b.loveCount++;
                } else if (msg != null && msg.startsWith("2|")) {
                    String count = SocketHub.tag(msg, "gcnt");
                    int n = count == null ? 1 : Integer.parseInt(count.trim());
                    b.senders.merge(f.from, n, Integer::sum);
                    b.diamondCount += n;
                }
            }
            if (code == 455 && f.from == host) b.announcement = "enable".equals(f.tag("an_action")) ? f.tag("an_data") : null;
            if (code == 445 && f.from == host && "enabledisable".equals(f.tag("co_action"))) b.conferenceSeats = "true".equals(f.tag("co_enabled")) ? f.tag("co_seats") : null;
            if (code == 445 && f.from == host && String.valueOf(host).equals(f.tag("co_profileid"))) b.hostMuted = "true".equals(f.tag("co_muted"));
            if (code == 401 && f.from != host) {
                b.watching.add(f.from);
                b.watched.add(f.from);
                // the joiner gets its join back (below) with the room's state: the announcement and the conference on now
                if (b.announcement != null) f.chatMsg += "<an_data>" + b.announcement + "</an_data>";
                if (b.conferenceSeats != null) f.chatMsg += "<bco>true</bco><bco_seats>" + b.conferenceSeats + "</bco_seats><bco_host_muted>" + b.hostMuted + "</bco_host_muted>";
            } else if (code == 402) {
                if (f.from == host) {
                    store.broadcasts.remove(host);
                    store.endedBroadcasts.remove(host);
                    f.chatMsg += summary(store, b);
                    f.chatMsg = f.chatMsg.replaceFirst("<msg>.*?</msg>", "<msg><time>" + (System.currentTimeMillis() - b.startDate) + "</time></msg>");
                } else {
                    b.watching.remove(f.from);
                }
            }
            // joins and leaves carry the viewers now watching (<bvc>), which the screens count
            if (code == 401 || code == 402 && f.from != host) f.chatMsg += "<bvc>" + b.watching.size() + "</bvc>";
            if ((code == 420 || code == 421) && f.from == host) {
                // The host makes a viewer moderator or takes it back ("<id>|..."): everyone gets the
                // new list (<bmdl>), the host too.
                String msg = f.tag("msg");
                Long target = msg == null ? null : Long.valueOf(msg.split("\\|")[0]);
                if (code == 420) b.moderators.add(target);
                else b.moderators.remove(target);
                f.chatMsg += "<bmdl>" + people(store, b.moderators, null) + "</bmdl>";
            }
            if (code == 446 || code == 447) GameEndpoints.command(store, f, code);
            if (code == 404) LiveEffectsEndpoints.command(store, f, host, code);
            // The host's diamond balance (<blc>), which the games spend, rides on joins and game commands.
            if ((code == 401 || code == 446 || code == 447) && f.tag("blc") == null && store.user(host) != null) f.chatMsg += "<blc>" + store.user(host).diamonds + "</blc>";
            recipients.addAll(b.watching);
            // a block notice (411 "<id>|<name>|<time>") reaches the blocked viewer too, whose block request may come first
            if (code == 411) recipients.add(Long.valueOf(f.tag("msg").split("\\|")[0]));
        }
        recipients.add(host);
        // the host's own end command comes back to it with the summary (its end screen), its
        // moderator changes with the new list, its block notices (411) to its chat; a viewer's join comes back to it
        if (code != 402 && code != 420 && code != 421 && code != 411 && (code != 401 || f.from == host)) recipients.remove(f.from);
        for (Long id : recipients) f.relayTo(id);
        if (code == 456 && f.tag("inv_ch") != null) {
            // An invitation: each invitee it names (<inv_ch>) gets it as a live invitation (160).
            String sent = f.chatMsg;
            f.chatMsg = sent.replace("<st>456</st>", "<st>160</st>");
            String invitation = f.text();
            f.chatMsg = sent;
            JSONArray invitees = new JSONArray(f.tag("inv_ch"));
            for (int i = 0; i < invitees.length(); i++) f.hub.send(invitees.getJSONObject(i).getLong("profileid"), invitation);
        }
        return true;
    }

    /** The user's last socket closed: they no longer watch anything. */
    static void leftAll(long userId) {
        Store store = StandInServer.store;
        synchronized (store) {
            for (Store.Broadcast b : store.broadcasts.values()) b.watching.remove(userId);
        }
    }
}
