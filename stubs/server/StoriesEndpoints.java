/*
 * Stand-in for the app's own server (which can't be had): the stories part. A story post is one
 * uploaded photo or video (a FileEndpoints upload) of its owner, shown to the audience its share
 * settings name (friends 0, followers 1, contacts 2, chosen contacts 3; none: followers) until it
 * expires. Viewing adds the viewer to its views (visit=true); reactions and comments are views
 * with a reaction or a text. The owner sees every view and can remove them, or the whole post.
 * The posts of the people a user may see go with the user's own profile at login (storyPosts).
 */
package server;

import static server.StandInServer.route;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class StoriesEndpoints {

    /** How long a post stays in the strip: a day. */
    static final long LIFETIME = 24L * 60 * 60 * 1000;

    /** One story post; status 1 active, 0 waiting for approval, -1 not paid, -2 rejected; commentType 1 comments shown, 0 comments for the owner only, 2 none. */
    static final class Post {
        long id, ownerId, fileId, crDate, endDate;
        Long mediaKey;
        boolean video, allowScreenshot = true, keepOnProfile = true;
        int duration, status = 1, commentType = 1;
        final Set<Integer> shareTypes = new LinkedHashSet<>();
        final Set<Long> contacts = new LinkedHashSet<>();
        final List<View> views = new ArrayList<>();
    }

    /** A view of a post by a viewer: a plain visit, a reaction or a comment. */
    static final class View {
        long id, postId, viewerId, crDate;
        String reaction, comment;
    }

    private StoriesEndpoints() {
    }

    static void register() {
        route("/rest/storypost/loadposts", StoriesEndpoints::loadPosts);
        route("/rest/storypost/loaddata", StoriesEndpoints::loadData);
        route("/rest/storypost/loadviewers", StoriesEndpoints::loadViewers);
        route("/rest/storypost/removeview", StoriesEndpoints::removeView);
        route("/rest/storypost/removepost", StoriesEndpoints::removePost);
        route("/rest/storypost/savedata", StoriesEndpoints::saveData);
    }

    /** Coins a story of 48 hours costs (the configuration's storyPrices; the shorter ones are free). */
    static final int PRICE_48_HOURS = 10;

    /**
     * Makes a post of a story file its owner uploaded (upload type SPF). The upload's msgId is the
     * media key the app keeps the file under, duration the video's seconds, and its extraParams the
     * settings (hours, shareTypes, contacts, allowScreenshot, keepOnProfile, commentType); with a
     * storyPostId the owner's post gets the new file and settings instead. A 48-hour story costs
     * coins: without enough of them it waits for payment (status -1).
     */
    static Post create(Store store, Store.User owner, Store.FileRecord file) {
        java.util.Map<String, String> settings = new java.util.HashMap<>();
        if (file.extraParams != null)
            for (String pair : file.extraParams.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) settings.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        Post p = settings.containsKey("storyPostId") ? find(store, Call.parseIds(settings.get("storyPostId")).stream().findFirst().orElse(null)) : null;
        if (p == null || p.ownerId != owner.id) {
            p = new Post();
            p.id = store.newId();
            p.ownerId = owner.id;
            p.crDate = System.currentTimeMillis();
            int hours = settings.containsKey("hours") ? Integer.parseInt(settings.get("hours")) : 24;
            p.endDate = p.crDate + hours * 60L * 60 * 1000;
            if (hours == 48) {
                if (owner.coins >= PRICE_48_HOURS) owner.coins -= PRICE_48_HOURS;
                else p.status = -1;
            }
            store.storyPosts.add(p);
        } else {
            store.files.remove(p.fileId);
        }
        p.fileId = file.id;
        p.mediaKey = file.msgId;
        p.video = file.mime != null && file.mime.startsWith("video");
        try {
            p.duration = file.duration == null ? 0 : Integer.parseInt(file.duration);
        } catch (NumberFormatException e) {
            p.duration = 0;
        }
        p.shareTypes.clear();
        for (Long t : Call.parseIds(settings.get("shareTypes"))) p.shareTypes.add(t.intValue());
        p.contacts.clear();
        p.contacts.addAll(Call.parseIds(settings.get("contacts")));
        if (settings.containsKey("allowScreenshot")) p.allowScreenshot = "true".equals(settings.get("allowScreenshot"));
        if (settings.containsKey("keepOnProfile")) p.keepOnProfile = "true".equals(settings.get("keepOnProfile"));
        if (settings.containsKey("commentType")) p.commentType = Integer.parseInt(settings.get("commentType"));
        return p;
    }

    static Post find(Store store, Long id) {
        if (id == null) return null;
        for (Post p : store.storyPosts) if (p.id == id) return p;
        return null;
    }

    /** Whether the viewer is in the post's audience. */
    static boolean canSee(Store store, Post p, Store.User viewer) {
        if (viewer.id == p.ownerId) return true;
        if (p.status != 1 || store.isBlocked(p.ownerId, viewer.id)) return false;
        boolean follower = store.isFollowing(viewer.id, p.ownerId);
        if (p.shareTypes.isEmpty()) return follower;
        if (p.shareTypes.contains(1) && follower) return true;
        if (p.shareTypes.contains(0) && follower && store.isFollowing(p.ownerId, viewer.id)) return true;
        if (p.shareTypes.contains(3) && p.contacts.contains(viewer.id)) return true;
        if (p.shareTypes.contains(2))
            for (Store.Message m : store.messages)
                if ((m.fromId == viewer.id && m.toId == p.ownerId) || (m.fromId == p.ownerId && m.toId == viewer.id)) return true;
        return false;
    }

    /** The running posts the user may see, for the strip: the profile's storyPosts at login. */
    static JSONArray feed(Store store, Store.User viewer) throws JSONException {
        JSONArray list = new JSONArray();
        long now = System.currentTimeMillis();
        for (Post p : store.storyPosts)
            if (p.endDate > now && store.user(p.ownerId) != null && canSee(store, p, viewer)) list.put(post(store, p, viewer));
        return list;
    }

    static JSONObject post(Store store, Post p, Store.User viewer) throws JSONException {
        int reactions = 0, comments = 0, visits = 0;
        boolean seen = false;
        for (View v : p.views) {
            if (v.reaction != null) reactions++;
            else if (v.comment != null) comments++;
            else visits++;
            if (v.viewerId == viewer.id) seen = true;
        }
        JSONObject json = new JSONObject().put("id", p.id).put("profileId", p.ownerId).put("fileId", p.fileId)
                .put("video", p.video).put("duration", p.duration).put("status", p.status)
                .put("viewCount", visits).put("reactionCount", reactions).put("commentCount", comments)
                .put("crDate", p.crDate).put("endDate", p.endDate).put("seen", seen)
                .put("commentType", p.commentType).put("allowScreenshot", p.allowScreenshot)
                .put("keepOnProfile", p.keepOnProfile).put("mediaKey", p.mediaKey)
                .put("person", store.profile(store.user(p.ownerId), viewer));
        return json;
    }

    static JSONObject view(Store store, View v, Store.User viewer) throws JSONException {
        JSONObject json = new JSONObject().put("id", v.id).put("storyId", v.postId).put("viewerId", v.viewerId)
                .put("crDate", v.crDate);
        if (v.reaction != null) json.put("reaction", v.reaction);
        if (v.comment != null) json.put("content", v.comment);
        Store.User u = store.user(v.viewerId);
        if (u != null) json.put("person", store.profile(u, viewer));
        return json;
    }

    /** A profile's posts: all of them for the owner, the ones kept on the profile for others. */
    private static Object loadPosts(Call c) throws JSONException {
        Long profileId = c.longParam("profileId");
        List<Post> list = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (int i = c.store.storyPosts.size() - 1; i >= 0; i--) {
            Post p = c.store.storyPosts.get(i);
            if (profileId == null || p.ownerId != profileId) continue;
            if (p.ownerId == c.user.id || ((p.keepOnProfile || p.endDate > now) && canSee(c.store, p, c.user))) list.add(p);
        }
        JSONArray data = new JSONArray();
        for (Post p : PeopleEndpoints.page(c, list)) data.put(post(c.store, p, c.user));
        return c.ok(data);
    }

    /**
     * The posts asked for by id (storyPostIds), with the user's own views of them; the owner also
     * gets every post's views (ownerViewMap). visit=true adds the user to the first post's viewers.
     */
    private static Object loadData(Call c) throws JSONException {
        JSONArray posts = new JSONArray(), mine = new JSONArray();
        JSONObject ownerViews = new JSONObject();
        boolean visit = c.flag("visit");
        for (Long id : c.ids("storyPostIds")) {
            Post p = find(c.store, id);
            if (p == null || !canSee(c.store, p, c.user)) continue;
            if (visit && p.ownerId != c.user.id) {
                addVisit(c.store, p, c.user);
                visit = false;
            }
            posts.put(post(c.store, p, c.user));
            if (p.ownerId == c.user.id) {
                JSONArray all = new JSONArray();
                for (View v : p.views) all.put(view(c.store, v, c.user));
                ownerViews.put(String.valueOf(p.id), all);
            }
            for (View v : p.views) if (v.viewerId == c.user.id) mine.put(view(c.store, v, c.user));
        }
        if (posts.length() == 0) return c.fail("This story is not available any more.");
        JSONObject data = new JSONObject().put("storyPostList", posts).put("storyViewList", mine);
        if (ownerViews.length() > 0) data.put("ownerViewMap", ownerViews);
        return c.ok(data);
    }

    private static View addVisit(Store store, Post p, Store.User viewer) {
        for (View v : p.views) if (v.viewerId == viewer.id && v.reaction == null && v.comment == null) return v;
        View v = new View();
        v.id = store.newId();
        v.postId = p.id;
        v.viewerId = viewer.id;
        v.crDate = System.currentTimeMillis();
        p.views.add(v);
        return v;
    }

    /** The views of a post for its owner: type 0 visits, 1 reactions, 2 comments; viewerName filters. */
    private static Object loadViewers(Call c) throws JSONException {
        Post p = find(c.store, c.longParam("storyPostId"));
        if (p == null) return c.fail("This story is not available any more.");
        int type = c.intParam("type", 0);
        if (p.ownerId != c.user.id && type != 2) return c.fail("Only the owner sees who viewed the story.");
        if (p.ownerId != c.user.id && p.commentType != 1) return c.fail("The comments of this story are not shown.");
        String name = c.text("viewerName");
        List<View> list = new ArrayList<>();
        for (int i = p.views.size() - 1; i >= 0; i--) {
            View v = p.views.get(i);
            boolean kind = type == 1 ? v.reaction != null : type == 2 ? v.comment != null : v.reaction == null && v.comment == null;
            Store.User u = c.store.user(v.viewerId);
            if (!kind || u == null) continue;
            if (name != null && !name.isEmpty() && (u.name == null || !u.name.toLowerCase().contains(name.toLowerCase()))) continue;
            list.add(v);
        }
        JSONArray data = new JSONArray();
        for (View v : PeopleEndpoints.page(c, list)) data.put(view(c.store, v, c.user));
        return c.ok(data);
    }

    /** Removes one view, reaction or comment: the post's owner, or the one who made it. */
    private static Object removeView(Call c) throws JSONException {
        Post p = find(c.store, c.longParam("storyPostId"));
        Long viewId = c.longParam("storyViewId");
        if (p == null || viewId == null) return c.fail("This story is not available any more.");
        for (View v : p.views) {
            if (v.id != viewId) continue;
            if (p.ownerId != c.user.id && v.viewerId != c.user.id) return c.fail("You can't remove this.");
            p.views.remove(v);
            return c.ok();
        }
        return c.fail("It was removed already.");
    }

    private static Object removePost(Call c) throws JSONException {
        Post p = find(c.store, c.longParam("storyPostId"));
        if (p == null) return c.fail("This story is not available any more.");
        if (p.ownerId != c.user.id) return c.fail("Only the owner can delete the story.");
        c.store.storyPosts.remove(p);
        c.store.files.remove(p.fileId);
        return c.ok();
    }

    /**
     * type 1: the user's reaction (an empty one takes it back); 2: a comment; 4: the owner's
     * settings (shareTypes, contacts, allowScreenshot, keepOnProfile, commentType). A reaction
     * or comment also counts as a visit.
     */
    private static Object saveData(Call c) throws JSONException {
        Post p = find(c.store, c.longParam("storyPostId"));
        if (p == null || !canSee(c.store, p, c.user)) return c.fail("This story is not available any more.");
        int type = c.intParam("type", 0);
        if (type == 4) {
            if (p.ownerId != c.user.id) return c.fail("Only the owner can change the story.");
            p.shareTypes.clear();
            for (Long t : c.ids("shareTypes")) p.shareTypes.add(t.intValue());
            p.contacts.clear();
            p.contacts.addAll(c.ids("contacts"));
            if (c.param("allowScreenshot") != null) p.allowScreenshot = c.flag("allowScreenshot");
            if (c.param("keepOnProfile") != null) p.keepOnProfile = c.flag("keepOnProfile");
            p.commentType = c.intParam("commentType", p.commentType);
            return c.ok(post(c.store, p, c.user));
        }
        if (p.ownerId != c.user.id) addVisit(c.store, p, c.user);
        if (type == 1) {
            String reaction = c.param("reaction");
            p.views.removeIf(v -> v.viewerId == c.user.id && v.reaction != null);
            if (reaction != null && !reaction.isEmpty()) {
                View v = new View();
                v.id = c.store.newId();
                v.postId = p.id;
                v.viewerId = c.user.id;
                v.reaction = reaction;
                v.crDate = System.currentTimeMillis();
                p.views.add(v);
            }
        } else if (type == 2) {
            String comment = c.param("comment");
            if (comment == null || comment.trim().isEmpty()) return c.fail("Write a comment first.");
            if (p.commentType == 2 && p.ownerId != c.user.id) return c.fail("Comments are turned off for this story.");
            View v = new View();
            v.id = c.store.newId();
            v.postId = p.id;
            v.viewerId = c.user.id;
            v.comment = comment;
            v.crDate = System.currentTimeMillis();
            p.views.add(v);
        }
        return c.ok(post(c.store, p, c.user));
    }
}
