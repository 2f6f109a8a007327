/*
 * Stand-in for the app's own server (which can't be had): the people part. Search over the
 * accounts held, profile loads (a full load of another profile records a visit and tells that
 * user, packet 50), relations, block, follow (the followed user is told, packet 46), the follower,
 * following and friend lists, visitors, abuse reports, photos (the uploads FileEndpoints stores),
 * the saved search criteria, the photo stack and its votes (a photo like tells the owner, packet 52), comments and counts,
 * groups (settings, join requests, members; ChatEndpoints delivers their messages), gifts sent to
 * a profile (kept as messages of type G, accepted or rejected by their receiver), the top list,
 * the cities of a country, interest shown in a profile, a profile's place on the map, moderation
 * and blocks from a live stream. The notices of a follow or an interest (46), a comment (48), a photo
 * like (52) and a gift (44) are sent by the app itself over the socket; the server adds the profile view (50).
 */
package server;

import static server.StandInServer.route;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class PeopleEndpoints {

    private PeopleEndpoints() {
    }

    /** The gifts one can send to a profile (their pictures are plain placeholders under /img/gifts/). */
    static final List<String> GIFTS = java.util.Arrays.asList("rose.png", "heart.png", "ring.png", "cake.png", "teddy.png", "star.png");

    /** The coins a gift to a profile costs its sender (the config's storeGiftPrice). */
    static final int GIFT_PRICE = 30;

    /** The gift catalogue of the config (giftImages): id, imageName, imagePath. */
    static JSONArray giftImages() throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < GIFTS.size(); i++)
            list.put(new JSONObject().put("id", i + 1).put("imageName", GIFTS.get(i)).put("imagePath", "img/gifts/" + GIFTS.get(i))
                    .put("fileName", GIFTS.get(i)).put("filePath", "img/gifts/" + GIFTS.get(i)));
        return list;
    }

    static void register() {
        route("/rest/search/basic", PeopleEndpoints::search);
        route("/rest/search/updatecriteria", c -> {
            c.user.searchCriteria.clear();
            for (Map.Entry<String, String> e : c.params.entrySet())
                if (!e.getKey().startsWith("c_") && !"lang".equals(e.getKey()) && c.param(e.getKey()) != null)
                    c.user.searchCriteria.put(e.getKey(), e.getValue());
            return c.ok();
        });
        route("/rest/search/loadcities", PeopleEndpoints::cities);
        route("/rest/profile/show_onmap", c -> {
            Store.User other = c.store.user(c.longParam("profileId"));
            if (other == null || !visible(c.store, c.user, other)) return c.fail("This profile is not available.");
            return other.lat == null ? c.fail("The location of this user is not known.") : c.ok(new JSONObject().put("lat", other.lat).put("lng", other.lng));
        });
        route("/rest/profile/acaction", PeopleEndpoints::moderate);
        route("/rest/profile/blockfromstream", PeopleEndpoints::blockFromStream);
        route("/rest/profile/show_interest", c -> {
            Store.User other = c.store.user(c.longParam("profileId"));
            if (other == null || !visible(c.store, c.user, other)) return c.fail("This profile is not available.");
            c.store.interests.computeIfAbsent(c.user.id, k -> new HashMap<>()).put(other.id, System.currentTimeMillis());
            return c.ok();
        });
        route("/rest/profile/load_interest_list", PeopleEndpoints::interestList);
        route("/rest/profile/remove_interest", c -> {
            for (Long id : c.ids("friendIds")) {
                Map<Long, Long> theirs = c.store.interests.get(id);
                if (theirs != null) theirs.remove(c.user.id);
            }
            return interestList(c);
        });
        route("/rest/msg/sendgift", PeopleEndpoints::sendGift);
        route("/rest/gift/load", PeopleEndpoints::gifts);
        route("/rest/gift/update", c -> {
            Store.Message gift = receivedGift(c, c.longParam("giftId"));
            String action = c.param("action");
            if (gift == null || !("AC".equals(action) || "RJ".equals(action))) return c.fail("This gift is not available.");
            gift.subType = action;
            return gifts(c);
        });
        route("/rest/gift/remove", c -> {
            for (Long id : c.ids("giftIds")) {
                Store.Message gift = receivedGift(c, id);
                if (gift != null) gift.deletedByReceiver = true;
            }
            return gifts(c);
        });
        route("/rest/broadcast/toplist", PeopleEndpoints::topList);
        route("/rest/search/resetsettings", c -> {
            c.user.searchCriteria.clear();
            return c.ok();
        });
        route("/rest/profile/load", c -> loadProfile(c, true));
        route("/rest/profile/loadlight", c -> loadProfile(c, false));
        route("/rest/profile/load_relations", c -> {
            Store.User other = c.store.user(c.longParam("profileId"));
            return other == null ? c.fail("This profile is not available.") : c.ok(relation(c.store, c.user, other));
        });
        route("/rest/profile/block", PeopleEndpoints::block);
        route("/rest/profile/follow", PeopleEndpoints::follow);
        route("/rest/profile/unfollow", PeopleEndpoints::unfollow);
        route("/rest/profile/load_following_list", c -> relationList(c, "following", c.longParam("profileId")));
        route("/rest/profile/load_follower_list", c -> relationList(c, "follower", c.longParam("profileId")));
        route("/rest/profile/load_friend_list", c -> relationList(c, "friend", c.longParam("profileId")));
        route("/rest/profile/report", PeopleEndpoints::report);
        route("/rest/visitors/load", PeopleEndpoints::visitors);
        route("/rest/visitors/remove", PeopleEndpoints::removeVisitors);
        route("/rest/group/save", PeopleEndpoints::saveGroup);
        route("/rest/group/delete", c -> {
            Store.Group g = c.store.groups.get(c.longParam("groupId"));
            if (g == null || g.ownerId != c.user.id) return c.fail("Only the owner can delete the group.");
            c.store.groups.remove(g.id);
            return c.ok();
        });
        route("/rest/group/load", PeopleEndpoints::loadGroups);
        route("/rest/group/processmember", PeopleEndpoints::processMember);
        route("/rest/group/loadmembers", PeopleEndpoints::loadMembers);
        route("/rest/photo/loadphotos", PeopleEndpoints::loadPhotos);
        route("/rest/photo/removephoto", PeopleEndpoints::removePhotos);
        route("/rest/photo/makeprofilephoto", c -> {
            Long fileId = c.longParam("fileId");
            if (!c.user.photoIds.contains(fileId)) return c.fail("This photo is not yours.");
            c.user.profilePhotoId = fileId;
            return c.ok();
        });
        route("/rest/photo/loadstack", PeopleEndpoints::photoStack);
        route("/rest/vote/dolikedislike", PeopleEndpoints::vote);
        route("/rest/vote/getlist", PeopleEndpoints::votes);
        route("/rest/comment/count", PeopleEndpoints::commentCount);
        route("/rest/comment/save", PeopleEndpoints::saveComment);
        route("/rest/comment/getlist", PeopleEndpoints::comments);
        route("/rest/comment/remove", c -> {
            Long id = c.longParam("commentId");
            c.store.comments.removeIf(m -> id != null && m.id == id && (m.fromId == c.user.id || m.toId == c.user.id));
            return comments(c);
        });
        route("/rest/comment/report", c -> {
            c.store.reports.add(new JSONObject().put("fromProfileId", c.user.id).put("commentId", c.longParam("id"))
                    .put("profileId", c.longParam("fromProfileId")).put("text", c.param("text"))
                    .put("abuseType", c.param("abuseType")).put("time", System.currentTimeMillis()));
            return c.ok().put("msg", "Thank you, your report has been sent.");
        });
    }

    private static Object saveGroup(Call c) throws JSONException {
        Store.Group g = c.store.groups.get(c.longParam("groupId"));
        String name = c.param("name"), value = c.param("value");
        if (name == null) return c.fail("Nothing to save.");
        if (g == null) {
            if (!"name".equals(name)) return c.fail("Give the group a name first.");
            g = new Store.Group();
            g.id = c.store.newId();
            g.ownerId = c.user.id;
            g.crDate = System.currentTimeMillis();
            c.store.groups.put(g.id, g);
        } else if (g.ownerId != c.user.id) {
            return c.fail("Only the owner can change the group.");
        }
        if ("name".equals(name) && (value == null || value.trim().isEmpty())) return c.fail("The group needs a name.");
        g.settings.put(name, value);
        return c.ok(group(c, g));
    }

    static JSONObject group(Call c, Store.Group g) throws JSONException {
        JSONObject json = new JSONObject().put("id", g.id).put("profileId", g.ownerId).put("approved", true)
                .put("userMember", g.has(c.user.id)).put("memberCount", g.members.size()).put("requestCount", g.requests.size())
                .put("crDate", g.crDate).put("person", c.store.profile(c.store.user(g.ownerId), c.user));
        int unread = 0;
        for (Store.Message m : c.store.messages)
            if (m.groupId != null && m.groupId == g.id && m.fromId != c.user.id && m.readDate == null) unread++;
        json.put(g.ownerId == c.user.id ? "ownerMsgCount" : "memberMsgCount", unread)
                .put(g.ownerId == c.user.id ? "memberMsgCount" : "ownerMsgCount", 0);
        for (Map.Entry<String, String> e : g.settings.entrySet()) json.put(e.getKey(), Call.typed(e.getValue()));
        return json;
    }

    /** searchType: owner / user_groups (the user's own), member / member_groups, details (by name), group, gender. */
    private static Object loadGroups(Call c) throws JSONException {
        String type = c.param("searchType");
        Long profileId = c.longParam("profileId"), groupId = c.longParam("groupId");
        String name = c.param("groupName"), gender = c.param("gender");
        List<Store.Group> list = new ArrayList<>();
        for (Store.Group g : c.store.groups.values()) {
            Store.User owner = c.store.user(g.ownerId);
            String groupName = g.settings.getOrDefault("name", "");
            boolean match;
            if ("owner".equals(type) || "user_groups".equals(type)) match = profileId != null && g.ownerId == profileId;
            else if ("member".equals(type) || "member_groups".equals(type)) match = profileId != null && g.members.containsKey(profileId);
            else if ("group".equals(type)) match = groupId != null && g.id == groupId;
            else if ("details".equals(type)) match = name == null || groupName.toLowerCase().contains(name.toLowerCase());
            else if ("gender".equals(type)) match = gender == null || owner != null && gender.equals(owner.sex);
            else match = true;
            if (match && owner != null && !c.store.isBlocked(g.ownerId, c.user.id)) list.add(g);
        }
        JSONArray data = new JSONArray();
        for (Store.Group g : page(c, list)) data.put(group(c, g));
        return c.ok(data);
    }

    /** action: request (to join), approve / reject (a request, by the owner), remove (a member: the owner, or oneself). */
    private static Object processMember(Call c) throws JSONException {
        Store.Group g = c.store.groups.get(c.longParam("groupId"));
        Long profileId = c.longParam("profileId");
        String action = c.param("action");
        if (g == null || profileId == null) return c.fail("This group is not available.");
        boolean owner = g.ownerId == c.user.id;
        if ("request".equals(action) && profileId == c.user.id) {
            if (!g.has(profileId)) g.requests.put(profileId, System.currentTimeMillis());
        } else if ("approve".equals(action) && owner && g.requests.remove(profileId) != null) {
            g.members.put(profileId, System.currentTimeMillis());
        } else if ("reject".equals(action) && owner) {
            g.requests.remove(profileId);
        } else if ("remove".equals(action) && (owner || profileId == c.user.id)) {
            g.members.remove(profileId);
            g.requests.remove(profileId);
        } else {
            return c.fail("You can't do this in this group.");
        }
        return c.ok(group(c, g));
    }

    /** loadType M: the members, R: the join requests (the owner only). */
    private static Object loadMembers(Call c) throws JSONException {
        Store.Group g = c.store.groups.get(c.longParam("groupId"));
        if (g == null) return c.fail("This group is not available.");
        boolean requests = "R".equals(c.param("loadType"));
        if (requests && g.ownerId != c.user.id) return c.fail("Only the owner sees the requests.");
        String name = c.param("memberName");
        List<Map.Entry<Long, Long>> list = new ArrayList<>();
        for (Map.Entry<Long, Long> e : (requests ? g.requests : g.members).entrySet()) {
            Store.User u = c.store.user(e.getKey());
            if (u != null && (name == null || u.name.toLowerCase().contains(name.toLowerCase()))) list.add(e);
        }
        JSONArray data = new JSONArray();
        for (Map.Entry<Long, Long> e : page(c, list))
            data.put(new JSONObject().put("id", e.getKey()).put("profileId", e.getKey()).put("groupId", g.id).put("crDate", e.getValue())
                    .put("person", c.store.profile(c.store.user(e.getKey()), c.user)));
        return c.ok(data);
    }

    /** profileId's photos: P the profile photos, T the pictures sent in chats. */
    private static Object loadPhotos(Call c) throws JSONException {
        Store.User owner = c.store.user(c.longParam("profileId"));
        if (owner == null) return c.fail("This profile is not available.");
        JSONArray data = new JSONArray();
        if ("T".equals(c.param("photoType"))) {
            for (Store.FileRecord f : c.store.files.values())
                if (f.ownerId == owner.id && "fileSendUploaderForMsg".equals(f.type)) data.put(file(f));
        } else {
            // the profile photo is of type P (PhotoActivity takes it as the account's profile photo)
            for (Long id : owner.photoIds) data.put(id.equals(owner.profilePhotoId) ? file(c.store.files.get(id)).put("fileType", "P") : file(c.store.files.get(id)));
        }
        return c.ok(data);
    }

    private static JSONObject file(Store.FileRecord f) throws JSONException {
        return new JSONObject().put("id", f.id).put("personId", f.ownerId).put("fileName", f.name == null ? "" : f.name)
                .put("fileType", f.mime == null ? "" : f.mime).put("description", "").put("indicator", "").put("status", "A")
                .put("subType", f.type).put("crDate", f.crDate).put("size", f.bytes.length);
    }

    private static Object removePhotos(Call c) throws JSONException {
        for (Long id : c.ids("fileIds")) {
            Store.FileRecord f = c.store.files.get(id);
            if (f == null || f.ownerId != c.user.id) continue;
            c.store.files.remove(id);
            c.user.photoIds.remove(id);
            if (id.equals(c.user.profilePhotoId)) c.user.profilePhotoId = c.user.photoIds.isEmpty() ? null : c.user.photoIds.get(0);
        }
        return c.ok();
    }

    /** Profiles with a photo the user has not voted on yet (voted ones drop out, so each page is the next recordCount of them). */
    private static Object photoStack(Call c) throws JSONException {
        List<Store.User> found = new ArrayList<>();
        for (Store.User u : c.store.users.values()) {
            if (!visible(c.store, c.user, u) || u.profilePhotoId == null) continue;
            boolean voted = false;
            for (Store.Vote v : c.store.votes)
                if (v.fromId == c.user.id && v.toId == u.id && "PI".equals(v.type) && u.profilePhotoId.equals(v.typeId)) voted = true;
            String sex = c.param("sex");
            if (!voted && !(("M".equals(sex) || "F".equals(sex)) && !sex.equals(u.sex))) found.add(u);
        }
        int count = c.intParam("recordCount", 50);
        return c.ok(profiles(c, count > 0 && count < found.size() ? found.subList(0, count) : found));
    }

    /** One vote per user and item; a new value replaces the old one. */
    private static Object vote(Call c) throws JSONException {
        Store.User owner = c.store.user(c.longParam("profileId"));
        if (owner == null) return c.fail("This profile is not available.");
        String type = c.param("type");
        Long typeId = c.longParam("typeId");
        c.store.votes.removeIf(v -> v.fromId == c.user.id && v.toId == owner.id && java.util.Objects.equals(type, v.type) && java.util.Objects.equals(typeId, v.typeId));
        Store.Vote vote = new Store.Vote();
        vote.id = c.store.newId();
        vote.fromId = c.user.id;
        vote.toId = owner.id;
        vote.type = type;
        vote.typeId = typeId;
        vote.value = c.param("value");
        vote.crDate = System.currentTimeMillis();
        c.store.votes.add(vote);
        return c.ok();
    }

    private static boolean sameItem(Call c, long toId, String type, Long typeId) {
        Long profileId = c.longParam("profileId");
        return profileId != null && profileId == toId && java.util.Objects.equals(c.param("type"), type)
                && java.util.Objects.equals(c.longParam("typeId"), typeId);
    }

    private static Object votes(Call c) throws JSONException {
        String value = c.param("value");
        JSONArray data = new JSONArray();
        for (Store.Vote v : c.store.votes) {
            if (!sameItem(c, v.toId, v.type, v.typeId) || value != null && !value.equals(v.value)) continue;
            Store.User voter = c.store.user(v.fromId);
            if (voter == null) continue;
            data.put(new JSONObject().put("id", v.id).put("fromProfileId", v.fromId).put("toProfileId", v.toId).put("type", v.type)
                    .put("value", v.value).put("crDate", v.crDate).put("typeId", v.typeId).put("personDTO", c.store.profile(voter, c.user)));
        }
        return c.ok(data);
    }

    private static Object commentCount(Call c) throws JSONException {
        int comments = 0, likes = 0, dislikes = 0;
        for (Store.Comment m : c.store.comments) if (sameItem(c, m.toId, m.type, m.typeId)) comments++;
        for (Store.Vote v : c.store.votes) {
            if (!sameItem(c, v.toId, v.type, v.typeId)) continue;
            if ("L".equals(v.value)) likes++;
            else if ("D".equals(v.value)) dislikes++;
        }
        return c.ok(new JSONObject().put("commentCount", comments).put("likeCount", likes).put("dislikeCount", dislikes));
    }

    private static Object saveComment(Call c) throws JSONException {
        Store.User owner = c.store.user(c.longParam("profileId"));
        String text = c.param("message");
        if (owner == null) return c.fail("This profile is not available.");
        if (text == null || text.trim().isEmpty()) return c.fail("The comment is empty.");
        if (c.store.isBlocked(owner.id, c.user.id)) return c.fail("You can't comment here.");
        Store.Comment m = new Store.Comment();
        m.id = c.store.newId();
        m.fromId = c.user.id;
        m.toId = owner.id;
        m.type = c.param("type");
        m.typeId = c.longParam("typeId");
        m.message = text;
        m.crDate = System.currentTimeMillis();
        c.store.comments.add(m);
        return comments(c);
    }

    private static Object comments(Call c) throws JSONException {
        List<Store.Comment> list = new ArrayList<>();
        for (Store.Comment m : c.store.comments) if (sameItem(c, m.toId, m.type, m.typeId)) list.add(m);
        list.sort((a, b) -> Long.compare(b.crDate, a.crDate));
        JSONArray data = new JSONArray();
        for (Store.Comment m : page(c, list)) {
            Store.User from = c.store.user(m.fromId);
            data.put(new JSONObject().put("id", m.id).put("fromProfileId", m.fromId).put("toProfileId", m.toId).put("type", m.type)
                    .put("message", m.message).put("crDate", m.crDate).put("typeId", m.typeId).put("status", "A")
                    .put("personDTO", from == null ? null : c.store.profile(from, c.user)));
        }
        return c.ok(data);
    }

    static JSONObject relation(Store store, Store.User me, Store.User other) throws JSONException {
        return new JSONObject().put("blockedMe", store.isBlocked(other.id, me.id)).put("iBlocked", store.isBlocked(me.id, other.id))
                .put("restricted", false);
    }

    /** Someone another user can see: not removed, not the support account, not blocked either way. */
    static boolean visible(Store store, Store.User me, Store.User u) {
        return u.id != me.id && !"R".equals(u.membership) && !"L".equals(u.membership)
                && !store.isBlocked(u.id, me.id) && !store.isBlocked(me.id, u.id);
    }

    /** The page/recordCount slice of a list (recordCount 0: all of it). */
    static <T> List<T> page(Call c, List<T> all) {
        int page = c.intParam("page", 0), count = c.intParam("recordCount", 50);
        if (count <= 0) return all;
        int from = Math.min(page * count, all.size());
        return all.subList(from, Math.min(from + count, all.size()));
    }

    private static JSONArray profiles(Call c, List<Store.User> users) throws JSONException {
        JSONArray array = new JSONArray();
        for (Store.User u : users) array.put(c.store.profile(u, c.user));
        return array;
    }

    /** A criterion the search settings send, or null when it is unset ("-1", empty). */
    private static String criterion(Call c, String name) {
        String value = c.param(name);
        return value == null || value.isEmpty() || "-1".equals(value) ? null : value;
    }

    /**
     * The search grid: the filters the search settings send; searchType 3 the newest accounts
     * first, 1 the nearest first, else the latest logins first; 4 lists the running story posts
     * of others, 5 their videos (the short-video list).
     */
    private static Object search(Call c) throws JSONException {
        int searchType = c.intParam("searchType", 0);
        if (searchType == 4 || searchType == 5) {
            JSONArray stories = new JSONArray();
            long now = System.currentTimeMillis();
            for (StoriesEndpoints.Post p : c.store.storyPosts) {
                Store.User owner = c.store.user(p.ownerId);
                if (p.endDate > now && owner != null && visible(c.store, c.user, owner) && (searchType == 4 || p.video)
                        && StoriesEndpoints.canSee(c.store, p, c.user)) stories.put(StoriesEndpoints.post(c.store, p, c.user));
            }
            return c.ok(stories);
        }
        String sex = criterion(c, "sex"), keyword = criterion(c, "keyword"), country = criterion(c, "countryCode");
        String city = criterion(c, "cityCode"), uid = criterion(c, "uid");
        int ageFrom = c.intParam("ageFrom", 0), ageTo = c.intParam("ageTo", 0);
        long week = System.currentTimeMillis() - 7L * 24 * 3600 * 1000;
        List<Store.User> found = new ArrayList<>();
        for (Store.User u : c.store.users.values()) {
            if (!visible(c.store, c.user, u)) continue;
            if (uid != null && !uid.equals(String.valueOf(u.id))) continue;
            if (("M".equals(sex) || "F".equals(sex)) && !sex.equals(u.sex)) continue;
            if (c.flag("hasPhoto") && u.profilePhotoId == null) continue;
            if (c.flag("showOnlyNew") && u.crDate < week) continue;
            if (ageFrom > 0 && u.birthDate != null && u.age() < ageFrom) continue;
            if (ageTo > 0 && u.birthDate != null && u.age() > ageTo) continue;
            if (country != null && !country.equalsIgnoreCase(u.countryCode)) continue;
            if (city != null && !city.equalsIgnoreCase(u.city)) continue;
            if (keyword != null && !u.name.toLowerCase().contains(keyword.toLowerCase())) continue;
            if ("true".equals(c.param("onlineStatus")) && !c.store.online(u.id)) continue;
            found.add(u);
        }
        if (searchType == 3) {
            found.sort((a, b) -> Long.compare(b.crDate, a.crDate));
        } else if (searchType == 1 && c.user.lat != null) {
            found.sort((a, b) -> Double.compare(distance(c.user, a), distance(c.user, b)));
        } else {
            found.sort((a, b) -> Long.compare(Math.max(b.loginDate, b.crDate), Math.max(a.loginDate, a.crDate)));
        }
        MoneyEndpoints.boostedFirst(c.store, found);
        return c.ok(profiles(c, page(c, found)));
    }

    /** Squared degrees between two users; one without a place is the farthest. */
    private static double distance(Store.User me, Store.User u) {
        if (u.lat == null) return Double.MAX_VALUE;
        double dLat = u.lat - me.lat, dLng = u.lng - me.lng;
        return dLat * dLat + dLng * dLng;
    }

    /** The cities of the users in countryCode, as options (key, value, position, selected: cityCode's). */
    private static Object cities(Call c) throws JSONException {
        String country = c.param("countryCode"), chosen = c.param("cityCode");
        java.util.TreeSet<String> names = new java.util.TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (Store.User u : c.store.users.values())
            if (country != null && country.equalsIgnoreCase(u.countryCode) && u.city != null && !u.city.isEmpty()) names.add(u.city);
        JSONArray data = new JSONArray();
        int position = 0;
        for (String name : names)
            data.put(new JSONObject().put("key", name).put("value", name).put("position", position++).put("selected", name.equalsIgnoreCase(chosen)));
        return c.ok(data);
    }

    /** An admin's action on a profile: W a warning message, S a day's suspension, else the profile is removed. */
    private static Object moderate(Call c) throws JSONException {
        Store.User other = c.store.user(c.longParam("profileId"));
        if (!"L".equals(c.user.membership)) return c.fail("Only a moderator can do this.");
        if (other == null || other.id == c.user.id) return c.fail("This profile is not available.");
        String type = c.param("type");
        if ("W".equals(type)) {
            Store.Message m = new Store.Message();
            m.id = c.store.newId();
            m.fromId = c.user.id;
            m.toId = other.id;
            m.crDate = System.currentTimeMillis();
            m.content = "Please keep to the rules of the community.";
            c.store.messages.add(m);
        } else if ("S".equals(type)) {
            other.membership = "D";
            other.suspendMinutes = 24 * 60;
            other.dueSuspendDate = System.currentTimeMillis() + 24L * 3600 * 1000;
        } else {
            other.membership = "R";
            c.store.closeSessions(other);
        }
        return c.ok();
    }

    /** A stream's host keeps a viewer out of the stream for the given seconds (block=false lets them in again). */
    private static Object blockFromStream(Call c) throws JSONException {
        Store.User other = c.store.user(c.longParam("profileId"));
        if (other == null || other.id == c.user.id) return c.fail("This profile is not available.");
        Map<Long, Long> blocked = c.store.streamBlocks.computeIfAbsent(c.user.id, k -> new HashMap<>());
        if ("false".equals(c.param("block"))) {
            blocked.remove(other.id);
        } else {
            // -1 seconds: until the broadcast ends (a new one of the host lifts it)
            int seconds = c.intParam("seconds", 0);
            blocked.put(other.id, seconds < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + 1000L * seconds);
            Store.Broadcast b = c.store.broadcasts.get(c.user.id);
            if (b != null) b.watching.remove(other.id);
        }
        return c.ok();
    }

    /** The users who showed interest in the user, newest first. */
    private static Object interestList(Call c) throws JSONException {
        List<Object[]> rows = new ArrayList<>();
        for (Map.Entry<Long, Map<Long, Long>> e : c.store.interests.entrySet()) {
            Long since = e.getValue().get(c.user.id);
            Store.User u = c.store.user(e.getKey());
            if (since != null && u != null && visible(c.store, c.user, u)) rows.add(new Object[] {u, since});
        }
        rows.sort((a, b) -> Long.compare((Long) b[1], (Long) a[1]));
        JSONArray data = new JSONArray();
        for (Object[] row : page(c, rows)) {
            Store.User u = (Store.User) row[0];
            data.put(new JSONObject().put("id", u.id).put("firstPersonId", c.user.id).put("secondPersonId", u.id)
                    .put("crDate", row[1]).put("personDTO", c.store.profile(u, c.user)));
        }
        return c.ok(data);
    }

    /** A gift (imageName, with a note) to profileId: a message of type G, pending (subType P) until its receiver answers. */
    private static Object sendGift(Call c) throws JSONException {
        Store.User other = c.store.user(c.longParam("profileId"));
        String image = c.param("imageName");
        if (other == null || other.id == c.user.id || "R".equals(other.membership)) return c.fail("This profile is not available.");
        if (c.store.isBlocked(other.id, c.user.id)) return c.fail("You can't send a gift to this user.");
        if (image == null || image.isEmpty()) return c.fail("Choose a gift.");
        if (c.user.coins < GIFT_PRICE) return c.fail("You need " + GIFT_PRICE + " coins to send a gift.");
        c.user.coins -= GIFT_PRICE;
        MoneyEndpoints.record(c.store, c.user, "coin", "Gift to " + other.name, -GIFT_PRICE, other);
        Store.Message m = new Store.Message();
        m.id = c.store.newId();
        // no id comes from the sending client: the gift list names a gift by the server's id
        m.msgId = m.id;
        m.fromId = c.user.id;
        m.toId = other.id;
        m.type = "G";
        m.subType = "P";
        m.content = image;
        m.subject = c.param("note") == null ? "" : c.param("note");
        m.crDate = System.currentTimeMillis();
        c.store.messages.add(m);
        return c.ok(ChatEndpoints.message(c.store, m, c.user));
    }

    private static Store.Message receivedGift(Call c, Long id) {
        for (Store.Message m : c.store.messages)
            if (id != null && m.id == id && m.toId == c.user.id && "G".equals(m.type)) return m;
        return null;
    }

    /** The gifts the user received and kept, newest first. */
    private static Object gifts(Call c) throws JSONException {
        List<Store.Message> mine = new ArrayList<>();
        for (Store.Message m : c.store.messages) if (m.toId == c.user.id && "G".equals(m.type) && !m.deletedByReceiver) mine.add(m);
        mine.sort((a, b) -> Long.compare(b.crDate, a.crDate));
        JSONArray data = new JSONArray();
        for (Store.Message m : page(c, mine)) data.put(ChatEndpoints.message(c.store, m, c.user));
        return c.ok(data);
    }

    /**
     * The top list (type TDI: the diamonds the users got; ranks from 1). action 1: one profile's
     * details, its live stream (when it broadcasts) and its gift senders, most first.
     */
    private static Object topList(Call c) throws JSONException {
        if ("1".equals(c.param("action"))) {
            Store.User owner = c.store.user(c.longParam("profileId"));
            if (owner == null) return c.fail("This profile is not available.");
            Map<Long, Integer> senders = new HashMap<>();
            for (Store.Message m : c.store.messages) if (m.toId == owner.id && "G".equals(m.type)) senders.merge(m.fromId, 1, Integer::sum);
            List<Map.Entry<Long, Integer>> sorted = new ArrayList<>(senders.entrySet());
            sorted.sort((a, b) -> b.getValue() - a.getValue());
            JSONArray items = new JSONArray();
            int rank = 1;
            for (Map.Entry<Long, Integer> e : sorted) {
                Store.User u = c.store.user(e.getKey());
                if (u != null) items.put(new JSONObject().put("id", u.id).put("rank", rank++).put("count", e.getValue()).put("title", u.name).put("person", c.store.profile(u, c.user)));
            }
            JSONObject data = new JSONObject().put("items", items);
            Store.Broadcast b = c.store.broadcasts.get(owner.id);
            if (b != null) data.put("stream", new JSONObject().put("id", b.streamId).put("profileId", owner.id).put("person", c.store.profile(owner, c.user)));
            return c.ok(data);
        }
        List<Store.User> ranked = new ArrayList<>();
        if (!"TGE".equals(c.param("type")))
            for (Store.User u : c.store.users.values()) if (u.diamonds > 0 && !"R".equals(u.membership)) ranked.add(u);
        ranked.sort((a, b) -> b.diamonds - a.diamonds);
        JSONArray data = new JSONArray();
        int page = c.intParam("page", 0), count = c.intParam("recordCount", 50), rank = page * Math.max(count, 0) + 1;
        for (Store.User u : page(c, ranked)) {
            if ("true".equals(c.param("liveNow")) && !c.store.broadcasts.containsKey(u.id)) continue;
            data.put(new JSONObject().put("id", u.id).put("rank", rank++).put("count", u.diamonds).put("title", u.name)
                    .put("live", c.store.broadcasts.containsKey(u.id)).put("person", c.store.profile(u, c.user)));
        }
        return c.ok(data);
    }

    private static Object loadProfile(Call c, boolean full) throws JSONException {
        Store.User other = c.store.user(c.longParam("profileId"));
        if (other == null) return c.fail("This profile is not available.");
        if (full && other.id != c.user.id && !c.store.isBlocked(other.id, c.user.id) && !"R".equals(other.membership)) {
            Store.Visit visit = new Store.Visit();
            visit.visitorId = c.user.id;
            visit.visitedId = other.id;
            visit.time = System.currentTimeMillis();
            c.store.visits.removeIf(v -> v.visitorId == visit.visitorId && v.visitedId == visit.visitedId);
            c.store.visits.add(visit);
            SocketHub.push(other.id, c.user, c.store.newId(), 50, "", "", "");
        }
        // the votes on the profile photo: "L<likes>,D<dislikes>", the profile's score
        int likes = 0, dislikes = 0;
        for (Store.Vote v : c.store.votes) {
            if (v.toId != other.id || !"PI".equals(v.type) || other.profilePhotoId == null || !other.profilePhotoId.equals(v.typeId)) continue;
            if ("L".equals(v.value)) likes++;
            else if ("D".equals(v.value)) dislikes++;
        }
        JSONObject profile = c.store.profile(other, c.user).put("votes", "L" + likes + ",D" + dislikes);
        // the interest tags the user chose (ProfileTagsHelper's ids, saved from the profile settings)
        if (other.settings.get("tags_profileHeader") != null) profile.put("tagIds", other.settings.get("tags_profileHeader"));
        return c.ok(profile);
    }

    private static Object block(Call c) throws JSONException {
        Store.User other = c.store.user(c.longParam("profileId"));
        if (other == null || other.id == c.user.id) return c.fail("This profile is not available.");
        Set<Long> blocked = c.store.blocks.computeIfAbsent(c.user.id, k -> new HashSet<>());
        if ("false".equals(c.param("block"))) {
            blocked.remove(other.id);
            // unblocking also lets them back into my live streams
            Map<Long, Long> streamBlocked = c.store.streamBlocks.get(c.user.id);
            if (streamBlocked != null) streamBlocked.remove(other.id);
        } else {
            blocked.add(other.id);
            Map<Long, Long> mine = c.store.follows.get(c.user.id);
            if (mine != null) mine.remove(other.id);
        }
        return c.ok();
    }

    private static Object follow(Call c) throws JSONException {
        Store.User other = c.store.user(c.longParam("profileId"));
        if (other == null || other.id == c.user.id || "R".equals(other.membership)) return c.fail("This profile is not available.");
        if (c.store.isBlocked(other.id, c.user.id)) return c.fail("You can't follow this user.");
        Map<Long, Long> mine = c.store.follows.computeIfAbsent(c.user.id, k -> new HashMap<>());
        mine.putIfAbsent(other.id, System.currentTimeMillis());
        return c.ok();
    }

    /** Unfollows profileId, or the listed friendIds, then answers with the refreshed list. */
    private static Object unfollow(Call c) throws JSONException {
        Map<Long, Long> mine = c.store.follows.get(c.user.id);
        Long one = c.longParam("profileId");
        if (one != null && mine != null) mine.remove(one);
        if (mine != null) mine.keySet().removeAll(c.ids("friendIds"));
        if (c.param("friendIds") == null) return c.ok();
        String type = c.param("loadType");
        Long of = c.longParam("otherProfileId");
        return relationList(c, "0".equals(type) ? "friend" : "2".equals(type) ? "follower" : "following", of == null ? c.user.id : of);
    }

    /** following: whom the user follows; follower: who follows the user; friend: both ways. */
    private static Object relationList(Call c, String type, Long profileId) throws JSONException {
        Store.User owner = c.store.user(profileId);
        if (owner == null) return c.fail("This profile is not available.");
        String word = c.param("searchWord");
        List<Object[]> rows = new ArrayList<>();
        for (Store.User u : c.store.users.values()) {
            if (u.id == owner.id || "R".equals(u.membership)) continue;
            Map<Long, Long> theirs = c.store.follows.get(u.id), ownersMap = c.store.follows.get(owner.id);
            Long out = ownersMap == null ? null : ownersMap.get(u.id), in = theirs == null ? null : theirs.get(owner.id);
            Long since = type.contains("follower") ? in : type.contains("friend") ? (in != null && out != null ? Math.max(in, out) : null) : out;
            if (since == null) continue;
            if (word != null && !word.isEmpty() && !u.name.toLowerCase().contains(word.toLowerCase())) continue;
            rows.add(new Object[] {u, since});
        }
        rows.sort((a, b) -> Long.compare((Long) b[1], (Long) a[1]));
        JSONArray data = new JSONArray();
        for (Object[] row : page(c, rows)) {
            Store.User u = (Store.User) row[0];
            boolean follower = type.contains("follower");
            data.put(new JSONObject().put("id", u.id).put("firstPersonId", follower ? u.id : owner.id)
                    .put("secondPersonId", follower ? owner.id : u.id).put("crDate", row[1])
                    .put("relationType", type.contains("friend") ? 2 : follower ? 1 : 0).put("personDTO", c.store.profile(u, c.user)));
        }
        return c.ok(data);
    }

    private static Object report(Call c) throws JSONException {
        Store.User other = c.store.user(c.longParam("profileId"));
        if (other == null) return c.fail("This profile is not available.");
        JSONObject report = new JSONObject().put("fromProfileId", c.user.id).put("profileId", other.id)
                .put("abuseType", c.param("abuseType")).put("typeId", c.param("typeId")).put("comment", c.param("comment"))
                .put("text", c.param("text")).put("time", System.currentTimeMillis());
        c.store.reports.add(report);
        return c.ok().put("msg", "Thank you, your report has been sent.");
    }

    /** Who visited the user, newest first; the list marks them seen. */
    private static Object visitors(Call c) throws JSONException {
        List<Store.Visit> mine = new ArrayList<>();
        for (Store.Visit v : c.store.visits) {
            Store.User visitor = c.store.user(v.visitorId);
            if (v.visitedId == c.user.id && visitor != null && visible(c.store, c.user, visitor)) mine.add(v);
        }
        mine.sort((a, b) -> Long.compare(b.time, a.time));
        JSONArray data = new JSONArray();
        for (Store.Visit v : page(c, mine)) {
            data.put(new JSONObject().put("id", v.visitorId).put("firstPersonId", v.visitorId).put("secondPersonId", v.visitedId)
                    .put("crDate", v.time).put("status", v.seen ? 1 : 0).put("personDTO", c.store.profile(c.store.user(v.visitorId), c.user)));
            v.seen = true;
        }
        return c.ok(data);
    }

    private static Object removeVisitors(Call c) throws JSONException {
        Set<Long> ids = c.ids("visitorIds");
        c.store.visits.removeIf(v -> v.visitedId == c.user.id && ids.contains(v.visitorId));
        return visitors(c);
    }
}
