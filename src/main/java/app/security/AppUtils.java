package app.security;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Size;

import app.base2.SessionState;
import app.broadcast.GridPoint;
import app.chat.request.ApiRequest;
import app.util.CrashReporter;
import helpers.ValueUtils;

import com.mobile.eris.misc.ApplicationExt;
import com.mobile.eris.model.Ad;
import com.mobile.eris.model.Album;
import com.mobile.eris.model.Body;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.BookingSummary;
import com.mobile.eris.model.Bundle2;
import com.mobile.eris.model.CallCounter;
import com.mobile.eris.model.Cart;
import com.mobile.eris.model.ChatRecord;
import com.mobile.eris.model.CoinUsage;
import com.mobile.eris.model.CommentItem;
import com.mobile.eris.model.ContactInfo;
import com.mobile.eris.model.Device;
import com.mobile.eris.model.DiamondAmount;
import com.mobile.eris.model.Entry;
import com.mobile.eris.model.Filter;
import com.mobile.eris.model.GroupMember;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.OrderItem;
import com.mobile.eris.model.OrderItem2;
import com.mobile.eris.model.Owner;
import com.mobile.eris.model.Participant;
import com.mobile.eris.model.PayoutItem;
import com.mobile.eris.model.Photo;
import com.mobile.eris.model.ProductPrice;
import com.mobile.eris.model.Profile;
import com.mobile.eris.model.ProfilePhoto;
import com.mobile.eris.model.Record;
import com.mobile.eris.model.Transaction;
import com.mobile.eris.model.Transfer;
import com.mobile.eris.model.UserInfo;
import com.mobile.eris.model.UserProfile;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * Turns the server's JSON replies into the app's models, and adds the request headers. The replies
 * are {"successful", "msg", "msgId", "state", "data"}; the list parsers take the whole reply and
 * read its "data", which may be one object or an array of them. Dates are epoch milliseconds.
 * Every key is optional: a missing or null key leaves the model's field as it is.
 */
public final class AppUtils {
    /**
     * Failed requests since the last connection error dialog (ApiRequest2 shows it on every third).
     */
    public static int activeCount;

    private AppUtils() {
    }

    // ---------------------------------------------------------------- requests

    /**
     * Headers of a request to the app's own servers: the session cookie, the device and the app.
     * Requests to other hosts go without them.
     */
    public static void addRequestHeaders(ApiRequest request, String url, boolean secured, String query) {
        if (!secured) {
            return;
        }
        String sessionId = SessionState.DEFAULT.sessionId;
        if (sessionId != null) {
            request.addHeader("Cookie", "JSESSIONID=" + sessionId);
        }
        request.addHeader("User-Agent", ApplicationExt.getDeviceInfo());
        request.addHeader("deviceId", ApplicationExt.getDeviceId_2());
    }

    public static StringBuilder newBuilderPair(String first, String second) {
        return ValueUtils.newBuilderPair(first, second);
    }

    public static void setThreadName(int id) {
        Thread.currentThread().setName("eris-" + id);
    }

    // ---------------------------------------------------------------- the signed-in user

    /**
     * Applies the reply's "state" to the signed-in account: id, suspendMinutes, verified,
     * phoneVerified, photoVerified, membership, dueSuspendDate, dueMembershipDate, token. Nothing
     * happens without an account or without an id in the state.
     */
    public static void updateCurrentUser(JSONObject state) throws JSONException {
        Booking account = SessionState.DEFAULT.account;
        if (account == null || state == null || state.isNull("id")) {
            return;
        }
        if (!state.isNull("suspendMinutes")) account.setSuspendMinutes(state.getInt("suspendMinutes"));
        if (!state.isNull("verified")) account.setCode(state.getString("verified"));
        if (!state.isNull("phoneVerified")) account.setLastName(state.getString("phoneVerified"));
        if (!state.isNull("photoVerified")) account.setReference(state.getString("photoVerified"));
        if (!state.isNull("membership")) account.setState(state.getString("membership"));
        if (!state.isNull("dueSuspendDate")) account.setDueSuspendDate(new Timestamp(state.getLong("dueSuspendDate")));
        if (!state.isNull("dueMembershipDate")) account.setDueMembershipDate(new Timestamp(state.getLong("dueMembershipDate")));
        if (!state.isNull("token")) account.setNickname(state.getString("token"));
    }

    /**
     * The account block of a profile: name, username, email, password, lang, suspendMinutes,
     * verified, photoVerified, phoneVerified, membership, dueSuspendDate, dueMembershipDate, token,
     * coinDTO {amount} and diamondDTO {amount}.
     */
    public static void fillAccountFields(Booking booking, JSONObject account) throws JSONException {
        if (booking == null || account == null) {
            return;
        }
        if (!account.isNull("name")) booking.setName(account.getString("name"));
        if (!account.isNull("username")) booking.setType(account.getString("username"));
        if (!account.isNull("email")) booking.setEmail(account.getString("email"));
        if (!account.isNull("password")) {
            booking.setGroup(account.getString("password"));
            booking.setPassword(account.getString("password"));
        }
        if (!account.isNull("lang")) booking.setAlias(account.getString("lang"));
        if (!account.isNull("suspendMinutes")) booking.setSuspendMinutes(account.getInt("suspendMinutes"));
        if (!account.isNull("verified")) booking.setCode(account.getString("verified"));
        if (!account.isNull("photoVerified")) booking.setReference(account.getString("photoVerified"));
        if (!account.isNull("phoneVerified")) booking.setLastName(account.getString("phoneVerified"));
        if (!account.isNull("membership")) booking.setState(account.getString("membership"));
        if (!account.isNull("dueSuspendDate")) booking.setDueSuspendDate(new Timestamp(account.getLong("dueSuspendDate")));
        if (!account.isNull("dueMembershipDate")) booking.setDueMembershipDate(new Timestamp(account.getLong("dueMembershipDate")));
        if (!account.isNull("token")) booking.setNickname(account.getString("token"));
        if (!account.isNull("coinDTO")) booking.setMeta(parseCoinBalance(account.getJSONObject("coinDTO")));
        if (!account.isNull("diamondDTO")) booking.setLocation(parseDiamondBalance(account.getJSONObject("diamondDTO")));
    }

    // ---------------------------------------------------------------- people

    /**
     * One profile: id, sex, name, age, birthDate, photoCount, profilePhotoId, avatarId, photos
     * (comma separated file ids), crDate, loginDate, currCity, currCountryCode, lat, lng, aboutMe,
     * profession, interests, mobile, photoVerified, phoneVerified, followerCount, followingCount,
     * account {...} (see fillAccountFields) and relation {...} (see parseBlockState).
     */
    public static Booking parseProfile(JSONObject json) throws JSONException {
        Booking booking = new Booking();
        if (!json.isNull("id")) booking.setBookingId(json.getLong("id"));
        if (!json.isNull("sex")) booking.setGender(json.getString("sex"));
        if (!json.isNull("name")) booking.setName(json.getString("name"));
        if (!json.isNull("age")) booking.setAge(json.getInt("age"));
        if (!json.isNull("birthDate")) booking.setBirthDate(new Timestamp(json.getLong("birthDate")));
        if (!json.isNull("photoCount")) booking.setPhotoCount(json.getInt("photoCount"));
        if (!json.isNull("profilePhotoId")) { booking.setProfilePhotoId(json.getLong("profilePhotoId")); booking.setParentId(json.getLong("profilePhotoId")); }
        if (!json.isNull("avatarId")) booking.setAvatarId(json.getLong("avatarId"));
        if (!json.isNull("photos")) {
            String[] ids = json.getString("photos").split(",");
            List<ProfilePhoto> photos = new ArrayList<>();
            for (String id : ids) {
                if (!id.trim().isEmpty()) {
                    ProfilePhoto photo = new ProfilePhoto();
                    photo.setId(Long.valueOf(id.trim()));
                    photo.setFileId(photo.getId());
                    photos.add(photo);
                }
            }
            booking.setPhotos(photos.toArray(new ProfilePhoto[0]));
        }
        if (!json.isNull("crDate")) booking.setCreatedAt(new Timestamp(json.getLong("crDate")));
        if (!json.isNull("loginDate")) booking.setLastActiveTime(json.getLong("loginDate"));
        if (!json.isNull("currCity")) booking.setCity(json.getString("currCity"));
        // the country code is also the account's country (getCountry: the phone codes and the account chooser read it)
        if (!json.isNull("currCountryCode")) { booking.setCountryCode(json.getString("currCountryCode")); booking.setSubtitle(json.getString("currCountryCode")); }
        if (!json.isNull("lat")) booking.setDiscount(json.getDouble("lat"));
        if (!json.isNull("lng")) booking.setFinalPrice(json.getDouble("lng"));
        if (!json.isNull("aboutMe")) booking.setAboutMe(json.getString("aboutMe"));
        if (!json.isNull("profession")) booking.setProfession(json.getString("profession"));
        if (!json.isNull("interests")) booking.setInterests(json.getString("interests"));
        if (!json.isNull("mobile")) booking.setPhone(json.getString("mobile"));
        if (!json.isNull("account")) fillAccountFields(booking, json.getJSONObject("account"));
        // The profile's own flags are newer than the account block's.
        if (!json.isNull("photoVerified")) booking.setReference(json.getString("photoVerified"));
        if (!json.isNull("phoneVerified")) booking.setLastName(json.getString("phoneVerified"));
        if (!json.isNull("relation")) booking.setSchedule(parseBlockState(json.getJSONObject("relation")));
        // the counter cells (ViewHelper.createProfileSummaryView) open the follow lists from these
        if (!json.isNull("followerCount") || !json.isNull("followingCount")) booking.setProfile(new com.mobile.eris.model.FollowSettings());
        if (!json.isNull("followerCount")) booking.getProfile().setFollowerCount(json.getInt("followerCount"));
        if (!json.isNull("followingCount")) booking.getProfile().setFollowingCount(json.getInt("followingCount"));
        if (!json.isNull("votes")) booking.setCheckpoint(json.getString("votes"));
        // status: 1 online, 0 not; the grids read it as the rank or the online status
        if (!json.isNull("status")) {
            booking.setRank(json.getInt("status"));
            booking.setOnlineStatus(json.getInt("status"));
        }
        if (!json.isNull("tagIds")) booking.setUnit(json.getString("tagIds"));
        // the own profile's option lists (personSelect.lookUp.lookupTypes), kept by type for the whole process
        if (!json.isNull("personSelect") && !json.getJSONObject("personSelect").isNull("lookUp")) {
            putOptionLists(json.getJSONObject("personSelect").getJSONObject("lookUp").getJSONObject("lookupTypes"));
        }
        // the profile's choices (relationship, looks, ...): the profile tab shows and edits them; none are sent yet
        booking.setPaymentInfo(new com.mobile.eris.model.PaymentInfo());
        // settings: the own account's settings by key (the settings tabs read them as options)
        if (!json.isNull("settings")) {
            java.util.ArrayList<com.mobile.eris.model.Notice> settings = new java.util.ArrayList<>();
            for (java.util.Iterator<String> keys = json.getJSONObject("settings").keys(); keys.hasNext(); ) {
                com.mobile.eris.model.Notice setting = new com.mobile.eris.model.Notice(0);
                setting.setTitle(keys.next());
                setting.setBody(json.getJSONObject("settings").getString(setting.getTitle()));
                settings.add(setting);
            }
            booking.setOptions(settings);
        }
        if (!json.isNull("storyPosts")) booking.setHistory(new java.util.concurrent.CopyOnWriteArrayList<>(parseStories(new JSONObject().put("data", json.getJSONArray("storyPosts")))));
        return booking;
    }

    /**
     * The option lists by type (SelectOptions' types as decimal keys; each option key, key2 its
     * label, value, position, selected); the profile form on top shows them.
     */
    public static void putOptionLists(JSONObject types) throws JSONException {
        for (java.util.Iterator<String> keys = types.keys(); keys.hasNext(); ) {
            String type = keys.next();
            try {
                com.mobile.eris.model.SelectOptions.putOptions(Integer.parseInt(type),
                        new ArrayList<com.mobile.eris.model.Rule>(com.mobile.eris.common.JSONToModel.getInstance().toSelectOptions(types.getJSONArray(type))));
            } catch (JSONException e) {
                throw e;
            } catch (Exception e) {
                throw new JSONException(e.toString());
            }
        }
        com.mobile.eris.model.SelectOptions.refreshUpdateUserGate();
    }

    /**
     * The profiles in the reply's "data".
     */
    public static Booking[] parseProfiles(JSONObject reply) throws JSONException {
        List<JSONObject> items = dataItems(reply);
        Booking[] profiles = new Booking[items.size()];
        for (int i = 0; i < profiles.length; i++) profiles[i] = parseProfile(items.get(i));
        return profiles;
    }

    /**
     * The coin account: amount, boughtAmount, earnedAmount and usages (what the coins run, e.g. a
     * profile boost: id, service, amount, status, startDate, endDate).
     */
    public static Owner parseCoinBalance(JSONObject json) throws JSONException {
        Owner owner = new Owner();
        if (!json.isNull("amount")) owner.setCoins(json.getInt("amount"));
        if (!json.isNull("boughtAmount")) owner.setBoughtCoins(json.getInt("boughtAmount"));
        if (!json.isNull("earnedAmount")) owner.setEarnedCoins(json.getInt("earnedAmount"));
        if (!json.isNull("usages")) {
            List<CoinUsage> usages = new ArrayList<>();
            for (JSONObject item : items(json.get("usages"))) {
                CoinUsage usage = new CoinUsage();
                if (!item.isNull("id")) usage.setId(item.getLong("id"));
                if (!item.isNull("service")) usage.setService(item.getString("service"));
                if (!item.isNull("amount")) usage.setAmount(item.getInt("amount"));
                if (!item.isNull("status")) usage.setStatus(item.getString("status"));
                if (!item.isNull("startDate")) usage.setStartDate(new Timestamp(item.getLong("startDate")));
                if (!item.isNull("endDate")) usage.setEndDate(new Timestamp(item.getLong("endDate")));
                usages.add(usage);
            }
            owner.setUsages(usages);
        }
        return owner;
    }

    /**
     * The diamond account: amount.
     */
    public static DiamondAmount parseDiamondBalance(JSONObject json) throws JSONException {
        DiamondAmount diamonds = new DiamondAmount();
        if (!json.isNull("amount")) diamonds.setAmount(json.getInt("amount"));
        return diamonds;
    }

    /**
     * The relation to another person: iBlocked, blockedMe, restricted, following, muted, hidden.
     */
    public static Body parseBlockState(JSONObject json) throws JSONException {
        Body body = new Body();
        if (!json.isNull("iBlocked")) body.setBlocked(json.getBoolean("iBlocked"));
        if (!json.isNull("blockedMe")) body.setBlockedByOther(json.getBoolean("blockedMe"));
        if (!json.isNull("restricted")) body.setRestricted(json.getBoolean("restricted"));
        if (!json.isNull("following")) body.setFollowing(json.getBoolean("following"));
        if (!json.isNull("muted")) body.setMuted(json.getBoolean("muted"));
        if (!json.isNull("hidden")) body.setHidden(json.getBoolean("hidden"));
        return body;
    }

    /**
     * Visitors of the profile: id, crDate, personDTO.
     */
    public static OrderItem parseRating(JSONObject json) throws JSONException {
        OrderItem item = new OrderItem();
        if (!json.isNull("id")) item.setOrderId(json.getLong("id"));
        if (!json.isNull("firstPersonId")) item.setUserId(json.getLong("firstPersonId"));
        if (!json.isNull("crDate")) item.setCreatedAt(new Timestamp(json.getLong("crDate")));
        if (!json.isNull("personDTO")) item.setBooking(parseProfile(json.getJSONObject("personDTO")));
        return item;
    }

    /**
     * Friends, following and followers (the reply's "data"): id, crDate, personDTO.
     */
    public static Album[] parseFriendRelations(JSONObject reply) throws JSONException {
        List<JSONObject> items = dataItems(reply);
        Album[] albums = new Album[items.size()];
        for (int i = 0; i < albums.length; i++) {
            JSONObject json = items.get(i);
            Album album = new Album();
            if (!json.isNull("id")) album.setId(json.getLong("id"));
            if (!json.isNull("secondPersonId")) album.setProfileId(json.getLong("secondPersonId"));
            if (!json.isNull("crDate")) album.setTimestamp(new Timestamp(json.getLong("crDate")));
            if (!json.isNull("personDTO")) album.setProfile(parseProfile(json.getJSONObject("personDTO")));
            albums[i] = album;
        }
        return albums;
    }

    // ---------------------------------------------------------------- chat

    /**
     * Chat messages: the reply's "data", an array, or one message. Keys: id, msgId, fromProfileId,
     * toProfileId, crDate, readDate, type, subType, subject, content, status ("R" once read),
     * unreadCount, person.
     */
    public static ChatRecord[] parseChatMessages(Object value) throws JSONException {
        List<JSONObject> items = items(value instanceof JSONObject && ((JSONObject) value).has("data") ? ((JSONObject) value).get("data") : value);
        ChatRecord[] records = new ChatRecord[items.size()];
        for (int i = 0; i < records.length; i++) {
            JSONObject json = items.get(i);
            ChatRecord record = new ChatRecord();
            if (!json.isNull("msgId")) record.setChatId(json.getLong("msgId"));
            if (!json.isNull("id")) record.setExtraId(json.getLong("id"));
            if (!json.isNull("fromProfileId")) record.setSenderId(json.getLong("fromProfileId"));
            if (!json.isNull("toProfileId")) record.setReceiverId(json.getLong("toProfileId"));
            if (!json.isNull("crDate")) record.setCreateTime(new Timestamp(json.getLong("crDate")));
            if (!json.isNull("readDate")) record.setUpdateTime(new Timestamp(json.getLong("readDate")));
            if (!json.isNull("type")) record.setType(json.getString("type"));
            if (!json.isNull("subType")) record.setExtraUrl(json.getString("subType"));
            if (!json.isNull("subject")) record.setTitle(json.getString("subject"));
            if (!json.isNull("content")) record.setContent(json.getString("content"));
            if (!json.isNull("status")) {
                record.setExtraName(json.getString("status"));
                record.setRead("R".equals(json.getString("status")));
            }
            if (!json.isNull("unreadCount")) record.setUnreadCount(json.getLong("unreadCount"));
            if (!json.isNull("person")) record.setStatus(parseProfile(json.getJSONObject("person")));
            records[i] = record;
        }
        return records;
    }

    /**
     * The translator settings of a chat: firstPersonId, secondPersonId, fromLanguage, toLanguage,
     * fromTranslate, toTranslate, fromKeepOriginal, toKeepOriginal (the names request 30 sends).
     */
    public static UserProfile parseTranslationSettings(JSONObject json) throws JSONException {
        UserProfile settings = new UserProfile();
        if (!json.isNull("firstPersonId")) settings.setGroupId(json.getLong("firstPersonId"));
        if (!json.isNull("secondPersonId")) settings.setParentId(json.getLong("secondPersonId"));
        if (!json.isNull("fromLanguage")) settings.setNickname(json.getString("fromLanguage"));
        if (!json.isNull("toLanguage")) settings.setAvatar(json.getString("toLanguage"));
        if (!json.isNull("fromTranslate")) settings.setActive(json.getBoolean("fromTranslate"));
        if (!json.isNull("toTranslate")) settings.setVip(json.getBoolean("toTranslate"));
        if (!json.isNull("fromKeepOriginal")) settings.setNotified(json.getBoolean("fromKeepOriginal"));
        if (!json.isNull("toKeepOriginal")) settings.setPinned(json.getBoolean("toKeepOriginal"));
        return settings;
    }

    /**
     * Comments (the reply's "data"): id, fromProfileId, toProfileId, message, type, typeId, crDate,
     * personDTO.
     */
    public static CommentItem[] parseComments(JSONObject reply) throws JSONException {
        List<JSONObject> items = dataItems(reply);
        CommentItem[] comments = new CommentItem[items.size()];
        for (int i = 0; i < comments.length; i++) {
            JSONObject json = items.get(i);
            CommentItem comment = new CommentItem();
            if (!json.isNull("id")) comment.setId(json.getLong("id"));
            if (!json.isNull("fromProfileId")) comment.setFromProfileId(json.getLong("fromProfileId"));
            if (!json.isNull("toProfileId")) comment.setToProfileId(json.getLong("toProfileId"));
            if (!json.isNull("message")) comment.setText(json.getString("message"));
            if (!json.isNull("type")) comment.setType(json.getString("type"));
            if (!json.isNull("typeId")) comment.setItemId(json.getLong("typeId"));
            if (!json.isNull("crDate")) comment.setDate(new Timestamp(json.getLong("crDate")));
            if (!json.isNull("personDTO")) comment.setPerson(parseProfile(json.getJSONObject("personDTO")));
            comments[i] = comment;
        }
        return comments;
    }

    public static CommentItem[] parseMessages(JSONObject reply) throws JSONException {
        return parseComments(reply);
    }

    // ---------------------------------------------------------------- photos

    /**
     * Photo files (the reply's "data"): id, fileName, fileType, subType, status, indicator.
     */
    public static ProfilePhoto[] parseProfileFiles(JSONObject reply) throws JSONException {
        List<JSONObject> items = dataItems(reply);
        ProfilePhoto[] photos = new ProfilePhoto[items.size()];
        for (int i = 0; i < photos.length; i++) {
            JSONObject json = items.get(i);
            ProfilePhoto photo = new ProfilePhoto();
            if (!json.isNull("id")) {
                photo.setId(json.getLong("id"));
                photo.setFileId(json.getLong("id"));
            }
            if (!json.isNull("fileName")) photo.setPath(json.getString("fileName"));
            if (!json.isNull("fileType")) photo.setType(json.getString("fileType"));
            if (!json.isNull("subType")) photo.setSource(json.getString("subType"));
            if (!json.isNull("status")) photo.setStatus(json.getString("status"));
            if (!json.isNull("indicator")) photo.setRating(json.getString("indicator"));
            photos[i] = photo;
        }
        return photos;
    }

    public static ProfilePhoto[] parsePhotos(JSONObject reply) throws JSONException {
        return parseProfileFiles(reply);
    }

    // ---------------------------------------------------------------- groups

    /**
     * A group: id, profileId (the owner), name, fileId (its picture), preName and preFileId (the
     * name and picture waiting for approval), visibleOnLiveStream, membersVisible,
     * membersCanBroadcast, publicLiveStream, userMember, memberCount, requestCount,
     * memberMsgCount, ownerMsgCount, crDate, broadcastingDate, person (the owner's profile).
     */
    public static UserInfo parseGroup(JSONObject json) throws JSONException {
        UserInfo group = new UserInfo();
        if (!json.isNull("id")) group.setUserId(json.getLong("id"));
        if (!json.isNull("id")) group.setGroupId(json.getLong("id"));
        if (!json.isNull("profileId")) group.setOwnerId(json.getLong("profileId"));
        if (!json.isNull("name")) group.setName(json.getString("name"));
        if (!json.isNull("fileId")) group.setPhotoId(json.getLong("fileId"));
        if (!json.isNull("preName")) group.setPendingName(json.getString("preName"));
        if (!json.isNull("preFileId")) group.setPendingPictureId(json.getLong("preFileId"));
        if (!json.isNull("visibleOnLiveStream")) group.setVisibleOnLiveStream(json.getBoolean("visibleOnLiveStream"));
        if (!json.isNull("membersVisible")) group.setMembersVisible(json.getBoolean("membersVisible"));
        if (!json.isNull("membersCanBroadcast")) group.setMembersCanBroadcast(json.getBoolean("membersCanBroadcast"));
        if (!json.isNull("publicLiveStream")) group.setPublicLiveStream(json.getBoolean("publicLiveStream"));
        if (!json.isNull("userMember")) group.setMember(json.getBoolean("userMember"));
        if (!json.isNull("memberCount")) group.setMemberCount(json.getInt("memberCount"));
        if (!json.isNull("requestCount")) group.setRequestCount(json.getInt("requestCount"));
        if (!json.isNull("memberMsgCount")) group.setMemberUnreadCount(json.getInt("memberMsgCount"));
        if (!json.isNull("ownerMsgCount")) group.setOwnerUnreadCount(json.getInt("ownerMsgCount"));
        if (!json.isNull("crDate")) group.setCreateDate(new Timestamp(json.getLong("crDate")));
        if (!json.isNull("broadcastingDate")) group.setBroadcastingDate(new Timestamp(json.getLong("broadcastingDate")));
        if (!json.isNull("person")) group.setOwner(parseProfile(json.getJSONObject("person")));
        return group;
    }

    /**
     * The groups of a list: one group object or an array of them (see parseGroup).
     */
    public static UserInfo[] parseGroups(Object value) throws JSONException {
        List<JSONObject> items = items(value);
        UserInfo[] groups = new UserInfo[items.size()];
        for (int i = 0; i < groups.length; i++) groups[i] = parseGroup(items.get(i));
        return groups;
    }

    /**
     * The gift groups of the reply's "data": an object of group code to its items.
     */
    public static TreeMap parseGroups(JSONObject reply) throws JSONException {
        return parseItemGroups(reply);
    }

    /**
     * A member of a group: id, profileId, groupId, crDate, person.
     */
    public static GroupMember parseGroupMember(JSONObject json) throws JSONException {
        GroupMember member = new GroupMember();
        if (!json.isNull("id")) member.setId(json.getLong("id"));
        if (!json.isNull("profileId")) member.setProfileId(json.getLong("profileId"));
        if (!json.isNull("groupId")) member.setGroupId(json.getLong("groupId"));
        if (!json.isNull("crDate")) member.setCrDate(new Timestamp(json.getLong("crDate")));
        if (!json.isNull("person")) member.setUser(parseProfile(json.getJSONObject("person")));
        return member;
    }

    /**
     * A join request or invitation of a group: id, fromProfileId, toProfileId, type, message,
     * crDate, person.
     */
    public static Transfer parseTransfer(JSONObject json) throws JSONException {
        Transfer transfer = new Transfer();
        if (!json.isNull("id")) transfer.setTransferId(json.getLong("id"));
        if (!json.isNull("fromProfileId")) transfer.setFromId(json.getLong("fromProfileId"));
        if (!json.isNull("toProfileId")) transfer.setToId(json.getLong("toProfileId"));
        if (!json.isNull("type")) transfer.setCode(json.getString("type"));
        if (!json.isNull("message")) transfer.setRemark(json.getString("message"));
        if (!json.isNull("crDate")) transfer.setCreateTime(new Timestamp(json.getLong("crDate")));
        if (!json.isNull("person")) transfer.setMethod(parseProfile(json.getJSONObject("person")));
        return transfer;
    }

    // ---------------------------------------------------------------- live streams

    /**
     * A live stream: id, profileId, streamId, startDate, viewerCount, loveCount, diamondCount,
     * privateStream, gender, allowedGender, streamUrl, person (the broadcaster).
     */
    public static Participant parseStream(JSONObject json) throws JSONException {
        Participant stream = new Participant();
        if (!json.isNull("id")) stream.setId(json.getLong("id"));
        if (!json.isNull("profileId")) stream.setProfileId(json.getLong("profileId"));
        if (!json.isNull("streamId")) stream.setStreamKey(json.getString("streamId"));
        if (!json.isNull("startDate")) stream.setCreatedAt(new Timestamp(json.getLong("startDate")));
        if (!json.isNull("viewerCount")) stream.setViewerCount(json.getInt("viewerCount"));
        if (!json.isNull("loveCount")) stream.setLoveCount(json.getInt("loveCount"));
        if (!json.isNull("diamondCount")) stream.setDiamondCount(json.getInt("diamondCount"));
        if (!json.isNull("privateStream")) stream.setPrivateStream(json.getBoolean("privateStream"));
        if (!json.isNull("requestId")) stream.setRequestId(json.getLong("requestId"));
        if (!json.isNull("gender")) stream.setGender(json.getString("gender"));
        if (!json.isNull("allowedGender")) stream.setAllowedGender(json.getString("allowedGender"));
        if (!json.isNull("streamUrl")) stream.setStreamUrl(json.getString("streamUrl"));
        if (!json.isNull("person")) stream.setProfile(parseProfile(json.getJSONObject("person")));
        return stream;
    }

    public static Participant[] parseStreams(JSONObject reply) throws JSONException {
        List<JSONObject> items = dataItems(reply);
        Participant[] streams = new Participant[items.size()];
        for (int i = 0; i < streams.length; i++) streams[i] = parseStream(items.get(i));
        return streams;
    }

    /**
     * A top list (the reply's "data"): an array of rows {id, count, title, person}, or an object
     * {items: [...], stream: {...}} that also names the stream the list belongs to.
     */
    public static Cart parseBroadcastList(JSONObject reply) throws JSONException {
        Cart cart = new Cart();
        Object data = reply.isNull("data") ? null : reply.get("data");
        Object rows = data;
        if (data instanceof JSONObject) {
            JSONObject object = (JSONObject) data;
            if (!object.isNull("stream")) cart.setCustomer(parseStream(object.getJSONObject("stream")));
            rows = object.isNull("items") ? null : object.get("items");
        }
        ArrayList<Record> lines = new ArrayList<>();
        for (JSONObject json : items(rows)) {
            Record record = new Record();
            if (!json.isNull("id")) record.setRecordId(json.getLong("id"));
            if (!json.isNull("count")) record.setCount(json.getInt("count"));
            if (!json.isNull("title")) record.setTitle(json.getString("title"));
            if (!json.isNull("rank")) record.setRank(json.getInt("rank"));
            if (!json.isNull("live")) record.setChecked(json.getBoolean("live"));
            if (!json.isNull("person")) record.setOwner(parseProfile(json.getJSONObject("person")));
            lines.add(record);
        }
        cart.setLines(lines);
        return cart;
    }

    /**
     * The groups a stream may be shown to (the reply's "data"): count and items (see parseGroups).
     */
    public static Bundle2 parseStreamGroupConfig(JSONObject reply) throws JSONException {
        Bundle2 bundle = new Bundle2();
        UserInfo[] groups = parseGroups(reply.isNull("data") ? null : reply.get("data"));
        bundle.setItems(groups);
        bundle.setCount(groups.length);
        return bundle;
    }

    /**
     * The broadcast video settings of the configuration: width, height, bitrate, frameRate,
     * audioBitrate, audioSampleRate, keyFrameInterval, minPreviewSize, maxPreviewSize, codecs.
     */
    public static Device parseStreamConfig(JSONObject json) throws JSONException {
        Device device = new Device();
        if (!json.isNull("width")) device.setWidth(json.getInt("width"));
        if (!json.isNull("height")) device.setHeight(json.getInt("height"));
        if (!json.isNull("bitrate")) device.setVideoBitrate(json.getInt("bitrate"));
        if (!json.isNull("frameRate")) device.setFrameRate(json.getInt("frameRate"));
        if (!json.isNull("audioBitrate")) device.setAudioBitrate(json.getInt("audioBitrate"));
        if (!json.isNull("audioSampleRate")) device.setAudioSampleRate(json.getInt("audioSampleRate"));
        if (!json.isNull("keyFrameInterval")) device.setKeyFrameInterval(json.getInt("keyFrameInterval"));
        if (!json.isNull("minPreviewSize")) device.setMinPreviewSize(json.getInt("minPreviewSize"));
        if (!json.isNull("maxPreviewSize")) device.setMaxPreviewSize(json.getInt("maxPreviewSize"));
        // the video codecs of calls and broadcasts ("name:priority:hardwareRank:fallbackRank:score,...")
        if (!json.isNull("codecs")) app.call2.CodecConfig.loadCodecs(json.getString("codecs"));
        return device;
    }

    /**
     * What the server says before my broadcast starts (the reply's "data" of broadcast/beforecreate):
     * streamSettings (see parseStreamConfig), protocol, broadcastableGroups, passwordHash.
     */
    public static com.mobile.eris.model.BroadcastInfo parseBroadcastInfo(JSONObject json) throws JSONException {
        com.mobile.eris.model.BroadcastInfo info = new com.mobile.eris.model.BroadcastInfo();
        if (json == null) return info;
        if (!json.isNull("streamSettings")) info.setStreamSettings(parseStreamConfig(json.getJSONObject("streamSettings")));
        if (!json.isNull("protocol")) info.setProtocol(json.getInt("protocol"));
        if (!json.isNull("broadcastableGroups")) info.setBroadcastableGroups(json.getString("broadcastableGroups"));
        if (!json.isNull("passwordHash")) info.setPasswordHash(json.getString("passwordHash"));
        return info;
    }

    // ---------------------------------------------------------------- stickers and gifts

    /**
     * The items of one sticker or gift group (reply[key]): groupCode, itemIcon (its name),
     * price.
     */
    public static Profile[] parseItems(JSONObject reply, String key) throws JSONException {
        List<JSONObject> items = items(reply.isNull(key) ? null : reply.get(key));
        Profile[] profiles = new Profile[items.size()];
        for (int i = 0; i < profiles.length; i++) profiles[i] = parseItem(items.get(i));
        return profiles;
    }

    /**
     * Sticker and gift groups (the reply's "data"): group code to its array of items.
     */
    public static TreeMap<String, Profile[]> parseItemGroups(JSONObject reply) throws JSONException {
        TreeMap<String, Profile[]> groups = new TreeMap<>();
        if (reply.isNull("data") || !(reply.get("data") instanceof JSONObject)) {
            return groups;
        }
        JSONObject data = reply.getJSONObject("data");
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String code = keys.next();
            List<JSONObject> items = items(data.get(code));
            Profile[] profiles = new Profile[items.size()];
            for (int i = 0; i < profiles.length; i++) profiles[i] = parseItem(items.get(i));
            groups.put(code, profiles);
        }
        return groups;
    }

    private static Profile parseItem(JSONObject json) throws JSONException {
        Profile item = new Profile();
        // The sticker store and StickerManager read the group's code as name, its title as email
        // and its icon as phone; an item (a gift of the live's gift panel too) reads its picture
        // as address and its price as city.
        if (!json.isNull("groupCode")) item.setGroupCode(json.getString("groupCode"));
        if (!json.isNull("groupCode")) item.setName(json.getString("groupCode"));
        if (!json.isNull("groupName")) item.setEmail(json.getString("groupName"));
        if (!json.isNull("groupIcon")) item.setPhone(json.getString("groupIcon"));
        if (!json.isNull("itemIcon")) item.setAddress(json.getString("itemIcon"));
        if (!json.isNull("price")) item.setPrice(json.getString("price"));
        item.setCity(item.getPrice());
        return item;
    }

    // ---------------------------------------------------------------- stories

    /**
     * A story post: id, profileId, fileId, groupId, content, duration, video, viewCount,
     * reactionCount, commentCount, seen, crDate, endDate.
     */
    public static Order parseStory(JSONObject json) throws JSONException {
        Order order = new Order();
        if (!json.isNull("id")) order.setId(json.getLong("id"));
        if (!json.isNull("profileId")) order.setProfileId(json.getLong("profileId"));
        if (!json.isNull("fileId")) order.setFileId(json.getLong("fileId"));
        if (!json.isNull("groupId")) order.setGroupId(json.getLong("groupId"));
        if (!json.isNull("content")) order.setContent(json.getString("content"));
        if (!json.isNull("duration")) order.setDuration(json.getInt("duration"));
        if (!json.isNull("video")) order.setVideo(json.getBoolean("video"));
        if (!json.isNull("viewCount")) order.setViewCount(json.getInt("viewCount"));
        if (!json.isNull("reactionCount")) order.setReactionCount(json.getInt("reactionCount"));
        if (!json.isNull("commentCount")) order.setCommentCount(json.getInt("commentCount"));
        if (!json.isNull("seen")) order.setSeen(json.getBoolean("seen"));
        if (!json.isNull("crDate")) order.setStartTime(new Timestamp(json.getLong("crDate")));
        if (!json.isNull("endDate")) order.setEndTime(new Timestamp(json.getLong("endDate")));
        if (!json.isNull("status")) order.setScore(json.getInt("status"));
        if (!json.isNull("commentType")) order.setVersion(json.getInt("commentType"));
        if (!json.isNull("allowScreenshot")) order.setEnabled(json.getBoolean("allowScreenshot"));
        if (!json.isNull("keepOnProfile")) order.setVisible(json.getBoolean("keepOnProfile"));
        if (!json.isNull("mediaKey")) order.setPayment(json.getLong("mediaKey"));
        if (!json.isNull("person")) order.setOwner(new BookingSummary(parseProfile(json.getJSONObject("person"))));
        return order;
    }

    public static Order[] parseStories(JSONObject reply) throws JSONException {
        List<JSONObject> items = dataItems(reply);
        Order[] orders = new Order[items.size()];
        for (int i = 0; i < orders.length; i++) orders[i] = parseStory(items.get(i));
        return orders;
    }

    /**
     * The viewers or comments of a story (the reply's "data"): id, storyId, reaction, content,
     * crDate, person.
     */
    public static OrderItem2[] parseStoryComments(JSONObject reply) throws JSONException {
        List<JSONObject> items = dataItems(reply);
        OrderItem2[] views = new OrderItem2[items.size()];
        for (int i = 0; i < views.length; i++) {
            JSONObject json = items.get(i);
            OrderItem2 view = new OrderItem2();
            if (!json.isNull("id")) view.setOrderId(json.getLong("id"));
            if (!json.isNull("storyId")) view.setProductId(json.getLong("storyId"));
            if (!json.isNull("viewerId")) view.setSkuId(json.getLong("viewerId"));
            if (!json.isNull("reaction")) view.setReaction(json.getString("reaction"));
            if (!json.isNull("content")) view.setSpecification(json.getString("content"));
            if (!json.isNull("crDate")) view.setCreateTime(new Timestamp(json.getLong("crDate")));
            if (!json.isNull("person")) view.setProfile(parseProfile(json.getJSONObject("person")));
            views[i] = view;
        }
        return views;
    }

    // ---------------------------------------------------------------- money

    /**
     * A store product: id (the store's product key), service, amount, duration, description,
     * price, currency.
     */
    public static ProductPrice parseProduct(JSONObject json) throws JSONException {
        ProductPrice product = new ProductPrice();
        if (!json.isNull("id")) product.setKey(json.getString("id"));
        if (!json.isNull("service")) product.setUnit(json.getString("service"));
        if (!json.isNull("amount")) product.setLabel(json.getString("amount"));
        if (!json.isNull("description")) product.setTitle(json.getString("description"));
        if (!json.isNull("price")) product.setPrice(json.getString("price"));
        if (!json.isNull("currency")) product.setCurrency(json.getString("currency"));
        if (!json.isNull("duration")) product.setExtra(json.getString("duration"));
        return product;
    }

    /**
     * A coin or diamond transaction of the balance history: crDate, operation, amount, total and
     * person (the other profile, if any).
     */
    public static Transaction parseTransaction(JSONObject json) throws JSONException {
        Transaction transaction = new Transaction();
        if (!json.isNull("crDate")) transaction.setDate(new Timestamp(json.getLong("crDate")));
        if (!json.isNull("operation")) transaction.setOperation(json.getString("operation"));
        if (!json.isNull("amount")) transaction.setAmount(json.getInt("amount"));
        if (!json.isNull("total")) transaction.setTotal(json.getInt("total"));
        if (!json.isNull("person")) transaction.setBooking(parseProfile(json.getJSONObject("person")));
        return transaction;
    }

    /**
     * A payout of the wallet: diamondAmount, paymentAmount, currency, payoutDate, status,
     * statusCode, alertMessage, alertDetails.
     */
    public static PayoutItem parsePayoutItem(JSONObject json) throws JSONException {
        PayoutItem item = new PayoutItem();
        if (!json.isNull("diamondAmount")) item.setDiamondAmount(json.getInt("diamondAmount"));
        if (!json.isNull("paymentAmount")) item.setPaymentAmount(json.getInt("paymentAmount"));
        if (!json.isNull("currency")) item.setCurrency(json.getString("currency"));
        if (!json.isNull("payoutDate")) item.setPayoutDate(new Timestamp(json.getLong("payoutDate")));
        if (!json.isNull("status")) item.setStatus(json.getString("status"));
        if (!json.isNull("statusCode")) item.setStatusCode(json.getString("statusCode"));
        if (!json.isNull("alertMessage")) item.setAlertMessage(json.getString("alertMessage"));
        if (!json.isNull("alertDetails")) item.setAlertDetails(json.getString("alertDetails"));
        return item;
    }

    /**
     * The payout wallet (the reply's "data"): joined, diamondInfo {amount}, email and
     * transactions (payouts).
     */
    public static CallCounter parseWalletInfo(JSONObject reply) throws JSONException {
        if (reply.isNull("data") || !(reply.get("data") instanceof JSONObject)) {
            return null;
        }
        JSONObject json = reply.getJSONObject("data");
        CallCounter wallet = new CallCounter();
        if (!json.isNull("joined")) wallet.setJoined(json.getBoolean("joined"));
        if (!json.isNull("diamondInfo")) wallet.setDiamondInfo(parseDiamondBalance(json.getJSONObject("diamondInfo")));
        if (!json.isNull("email")) wallet.setEmail(json.getString("email"));
        ArrayList<PayoutItem> transactions = new ArrayList<>();
        for (JSONObject item : items(json.isNull("transactions") ? null : json.get("transactions"))) {
            transactions.add(parsePayoutItem(item));
        }
        wallet.setTransactions(transactions);
        return wallet;
    }

    // ---------------------------------------------------------------- configuration

    /**
     * An ad unit of the configuration: key, enabled.
     */
    public static Entry parseAdUnit(JSONObject json) throws JSONException {
        Entry entry = new Entry();
        if (!json.isNull("key")) entry.setKey(json.getString("key"));
        if (!json.isNull("enabled")) entry.setEnabled(json.getBoolean("enabled"));
        return entry;
    }

    /**
     * A file of the configuration: id, imageName, imagePath.
     */
    public static Photo parseFileInfo(JSONObject json) throws JSONException {
        Photo photo = new Photo();
        if (!json.isNull("id")) photo.setId(json.getLong("id"));
        if (!json.isNull("imageName")) photo.setImageName(json.getString("imageName"));
        if (!json.isNull("imagePath")) photo.setImagePath(json.getString("imagePath"));
        return photo;
    }

    public static Ad parseUploadInfo(JSONObject json) {
        return new Ad();
    }

    /**
     * A service package of the configuration: name, title, type, value, coins.
     */
    public static Filter parseServicePackage(JSONObject json) throws JSONException {
        Filter filter = new Filter();
        if (!json.isNull("name")) filter.setName(json.getString("name"));
        if (!json.isNull("title")) filter.setTitle(json.getString("title"));
        if (!json.isNull("type")) filter.setType(json.getString("type"));
        if (!json.isNull("value")) filter.setValue(json.getString("value"));
        if (!json.isNull("coins")) filter.setCoins(json.getInt("coins"));
        return filter;
    }

    /**
     * An account of the configuration: nickname, avatarUrl, remark.
     */
    public static ContactInfo parseCredentials(JSONObject json) throws JSONException {
        ContactInfo contact = new ContactInfo();
        if (!json.isNull("nickname")) contact.setNickname(json.getString("nickname"));
        if (!json.isNull("avatarUrl")) contact.setAvatarUrl(json.getString("avatarUrl"));
        if (!json.isNull("remark")) contact.setRemark(json.getString("remark"));
        return contact;
    }

    // ---------------------------------------------------------------- media

    /**
     * A copy of the image scaled to at most 1280 px a side, as a JPEG in the cache folder.
     */
    public static File compressImage(File file) throws Exception {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > 1280) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) throw new java.io.IOException("Cannot decode image: " + file.getName());
        File out = File.createTempFile("compressed", ".jpg", ApplicationExt.getInstance().getCacheDir());
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
        return out;
    }

    /**
     * The output size of the named camera closest to width x height. The last argument is not
     * used: every camera is asked for its SurfaceTexture sizes.
     */
    public static GridPoint chooseCameraSize(Context context, String deviceName, int width, int height, boolean front) {
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            StreamConfigurationMap map = manager.getCameraCharacteristics(deviceName).get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            List<Size> sizes = new ArrayList<>();
            for (Size size : map.getOutputSizes(android.graphics.SurfaceTexture.class)) sizes.add(size);
            return chooseSizeInRange(context, sizes, width, height);
        } catch (CameraAccessException | RuntimeException e) {
            CrashReporter.instance.reportSafely(e, false);
            return null;
        }
    }

    /**
     * The size closest to width x height, by the sum of the side differences; null for no sizes.
     */
    public static GridPoint chooseSizeInRange(Context context, List sizes, int width, int height) {
        Size best = null;
        for (Object item : sizes) {
            Size size = (Size) item;
            if (best == null || Math.abs(size.getWidth() - width) + Math.abs(size.getHeight() - height)
                    < Math.abs(best.getWidth() - width) + Math.abs(best.getHeight() - height)) {
                best = size;
            }
        }
        return best == null ? null : new GridPoint(best.getWidth(), best.getHeight());
    }

    // ---------------------------------------------------------------- helpers

    private static List<JSONObject> dataItems(JSONObject reply) throws JSONException {
        return items(reply == null || reply.isNull("data") ? null : reply.get("data"));
    }

    private static List<JSONObject> items(Object value) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                if (array.get(i) instanceof JSONObject) items.add(array.getJSONObject(i));
            }
        } else if (value instanceof JSONObject) {
            items.add((JSONObject) value);
        }
        return items;
    }
}
