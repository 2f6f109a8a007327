/*
 * Holds a live stream's state in one serializable object that callers reach through many accessor
 * names. Many accessors are aliases over a single field, so a write through any setter shows up
 * under every matching getter. Fields with related meanings, such as profile and profileId, group
 * and groupId, and privateStream and publicStream, are never kept in step by any method here. Most
 * methods are plain get or set; isGroup derives its answer from group, isModerator searches the
 * moderators list, and updateTimeLeft overwrites timeLeft. The two View fields are transient and
 * left out of serialization.
 */
package com.mobile.eris.model;

import android.view.View;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

/**
 * A live stream as the live list, the broadcast screen and a conference seat see it: the stream's ids, counts and
 * flags, and the profile that streams it. That profile is read under several names (profile, user, owner, host,
 * broadcaster, person, booking); the list id is also read as broadcastId, roomId and channelId, the profile id
 * also as userId/personId, and the group also as session.
 */
public class Participant extends BaseModel implements Serializable {
    /**
     * Shared by getId, getBroadcastId, getKey, getRoomId and getChannelId and written only by
     * setId, so setId(7L) makes all five return 7.
     */
    Long id;
    /**
     * Written by setProfileId, setUserId and setOwnerId and read by getProfileId, getUserId,
     * getPersonId, getHostId and getOwnerId; whichever setter ran last decides what all five
     * getters return.
     */
    Long profileId;
    /**
     * Eight getters return this same Booking, and six setters replace it: setProfile, setUser,
     * setStreamOwner, setBooking, setAccount and setOwner. For example, setOwner(b) makes
     * getHost() and getBroadcaster() return b.
     */
    Booking profile;
    Booking opponent;
    UserInfo group;
    Long groupId;
    Long requestId;
    Long pendingRequest;
    Long callId;
    Long sessionId;
    Long sortOrder;
    /**
     * These Integer counts, like protocol, position and index below, start null, so unboxing one
     * into an int before it is set throws NullPointerException.
     */
    Integer loveCount;
    Integer viewerCount;
    Integer diamondCount;
    Integer dislikeCount;
    Integer likeCount;
    Integer viewCount;
    Integer diamonds;
    Integer protocol;
    Integer streamType;
    Integer orientation;
    /**
     * The only Integer given a starting value: a fresh object returns 0 from getBattleStatus
     * instead of null, though setBattleStatus(null) can still make it null.
     */
    Integer battleStatus = 0;
    Integer position;
    Integer index;
    /**
     * These primitive ints, and the long timeLeft, default to 0 and can never be null.
     */
    int kind;
    int layoutMode;
    int seatIndex;
    int versusLevel;
    long timeLeft;
    String name;
    String description;
    String gender;
    String allowedGender;
    String accountType;
    String streamUrl;
    String streamInfo;
    /**
     * Also what getType returns, so setStreamKey changes both getters together.
     */
    String streamKey;
    String sessionKey;
    /**
     * getPassword and getJoinPassword both return this one value.
     */
    String password;
    String playUrl;
    String photoUrl;
    String mediaUrl;
    String gameType;
    String activeGame;
    Timestamp createdAt;
    /**
     * Java serialization skips transient fields, so a deserialized copy has view and renderer null
     * and needs setView again. View does not implement Serializable, so keeping these fields would
     * make writing the object fail.
     */
    transient View view;
    transient View renderer;
    Body settings;
    /**
     * getGuests and getMembers return the stored array and list themselves, so edits made through
     * them change this object.
     */
    StreamStatus[] guests;
    List<ChatMessage2> members;
    /**
     * Read by both isPrivate and getPrivateStream; as a primitive it is false until set.
     */
    boolean privateStream;
    boolean publicStream;
    /**
     * isRtmp and usesRtmp both return this same flag.
     */
    boolean rtmp;
    boolean audioOnly;
    boolean videoEnabled;
    boolean hidden;
    boolean muted;
    boolean audioEnabled;
    boolean mobileApp;
    boolean matchMode;
    boolean conference;
    boolean blocked;
    boolean favorite;
    boolean live;
    boolean featured;
    boolean streaming;
    boolean invited;
    boolean webRtc;
    boolean host;
    List<ChatMessage2> moderators;

    public Long getId() {
        return id;
    }

    public Long getBroadcastId() {
        return id;
    }

    /** The broadcast's id, which tells the recent invitations apart (EffectsHelper.addRecentInvitation). */
    public Long getKey() {
        return id;
    }

    public Long getProfileId() {
        return profileId;
    }

    public void setProfileId(Long profileId) {
        this.profileId = profileId;
    }

    public Long getUserId() {
        return profileId;
    }

    public void setUserId(Long profileId) {
        this.profileId = profileId;
    }

    public Long getPersonId() {
        return profileId;
    }

    public Booking getProfile() {
        return profile;
    }

    public void setProfile(Booking profile) {
        this.profile = profile;
    }

    public Booking getUser() {
        return profile;
    }

    public void setUser(Booking profile) {
        this.profile = profile;
    }

    public Booking getOwner() {
        return profile;
    }

    public Booking getHost() {
        return profile;
    }

    public Booking getBroadcaster() {
        return profile;
    }

    public Booking getStreamOwner() {
        return profile;
    }

    public void setStreamOwner(Booking profile) {
        this.profile = profile;
    }

    public Booking getPerson() {
        return profile;
    }

    public Booking getBooking() {
        return profile;
    }

    public void setBooking(Booking profile) {
        this.profile = profile;
    }

    public void setAccount(Booking profile) {
        this.profile = profile;
    }

    public Booking getOpponent() {
        return opponent;
    }

    public UserInfo getGroup() {
        return group;
    }

    public UserInfo getSession() {
        return group;
    }

    /**
     * getGroupId and getGroupIdentifier both return groupId, a number kept separate from the group
     * object.
     */
    public Long getGroupId() {
        return groupId;
    }

    public Long getGroupIdentifier() {
        return groupId;
    }

    public Long getRequestId() {
        return requestId;
    }

    public void setRequestId(Long requestId) {
        this.requestId = requestId;
    }

    public Long getPendingRequest() {
        return pendingRequest;
    }

    public void setPendingRequest(Long pendingRequest) {
        this.pendingRequest = pendingRequest;
    }

    /** The broadcast's own id, as the commands to its room (444, 445, 448, the gifts' 404) and its lists (419-423) name it. */
    public Long getRoomId() {
        return id;
    }

    public Long getChannelId() {
        return id;
    }

    public Long getCallId() {
        return callId;
    }

    public Long getSessionId() {
        return sessionId;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

    public Long getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Long sortOrder) {
        this.sortOrder = sortOrder;
    }

    public Integer getLoveCount() {
        return loveCount;
    }

    public void setLoveCount(Integer loveCount) {
        this.loveCount = loveCount;
    }

    public Integer getViewerCount() {
        return viewerCount;
    }

    public void setViewerCount(Integer viewerCount) {
        this.viewerCount = viewerCount;
    }

    public Integer getDiamondCount() {
        return diamondCount;
    }

    public void setDiamondCount(Integer diamondCount) {
        this.diamondCount = diamondCount;
    }

    public Integer getDislikeCount() {
        return dislikeCount;
    }

    public void setDislikeCount(Integer dislikeCount) {
        this.dislikeCount = dislikeCount;
    }

    public Integer getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(Integer likeCount) {
        this.likeCount = likeCount;
    }

    public Integer getViewCount() {
        return viewCount;
    }

    public void setViewCount(Integer viewCount) {
        this.viewCount = viewCount;
    }

    public Integer getDiamonds() {
        return diamonds;
    }

    public void setDiamonds(Integer diamonds) {
        this.diamonds = diamonds;
    }

    public Integer getProtocol() {
        return protocol;
    }

    public void setProtocol(Integer protocol) {
        this.protocol = protocol;
    }

    public void setStreamType(Integer streamType) {
        this.streamType = streamType;
    }

    public void setOrientation(Integer orientation) {
        this.orientation = orientation;
    }

    public Integer getBattleStatus() {
        return battleStatus;
    }

    public void setBattleStatus(Integer battleStatus) {
        this.battleStatus = battleStatus;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public Integer getIndex() {
        return index;
    }

    public int getKind() {
        return kind;
    }

    public int getLayoutMode() {
        return layoutMode;
    }

    public int getSeatIndex() {
        return seatIndex;
    }

    public int getVersusLevel() {
        return versusLevel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAllowedGender() {
        return allowedGender;
    }

    public void setAllowedGender(String allowedGender) {
        this.allowedGender = allowedGender;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getStreamInfo() {
        return streamInfo;
    }

    public String getStreamKey() {
        return streamKey;
    }

    public void setStreamKey(String streamKey) {
        this.streamKey = streamKey;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getGameType() {
        return gameType;
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    public void setActiveGame(String activeGame) {
        this.activeGame = activeGame;
    }

    public void setCreatedAt(Timestamp createdAt) {
        this.createdAt = createdAt;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public View getRenderer() {
        return renderer;
    }

    public Body getSettings() {
        return settings;
    }

    public StreamStatus[] getGuests() {
        return guests;
    }

    public List<ChatMessage2> getMembers() {
        return members;
    }

    public boolean isPrivate() {
        return privateStream;
    }

    public boolean getPrivateStream() {
        return privateStream;
    }

    /**
     * Reads its own field, publicStream, rather than the negation of privateStream, so both flags
     * can be true, or both false, at once.
     */
    public boolean isPublic() {
        return publicStream;
    }

    public boolean isRtmp() {
        return rtmp;
    }

    public boolean usesRtmp() {
        return rtmp;
    }

    public boolean isAudioOnly() {
        return audioOnly;
    }

    public void setAudioOnly(boolean audioOnly) {
        this.audioOnly = audioOnly;
    }

    /**
     * Writes videoEnabled only; isAudioEnabled and isAudioOnly read two other fields, so toggling
     * video never changes what they return.
     */
    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    public boolean isMobileApp() {
        return mobileApp;
    }

    public void setMatchMode(boolean matchMode) {
        this.matchMode = matchMode;
    }

    public boolean isMatchMode() {
        return matchMode;
    }

    public boolean isConference() {
        return conference;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isFavorite() {
        return favorite;
    }

    /**
     * live and streaming are separate flags, neither derived from the other, so the two may
     * disagree.
     */
    public boolean isLive() {
        return live;
    }

    public boolean isFeatured() {
        return featured;
    }

    public boolean isStreaming() {
        return streaming;
    }

    public boolean isInvited() {
        return invited;
    }

    public boolean isWebRtc() {
        return webRtc;
    }

    /** The stream's key, read under this name where an invitation is checked against the stream on screen. */
    public String getType() {
        return streamKey;
    }

    public boolean isHost() {
        return host;
    }

    /**
     * Writes the same field as setProfile and the other Booking setters but leaves profileId
     * alone, so getOwnerId can disagree with getOwner().
     */
    public void setOwner(Booking profile) {
        this.profile = profile;
    }

    public Long getHostId() {
        return profileId;
    }

    /**
     * Writes profileId, the same field as setProfileId and setUserId, and does not touch the
     * Booking.
     */
    public void setOwnerId(Long profileId) {
        this.profileId = profileId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPrivateStream(boolean privateStream) {
        this.privateStream = privateStream;
    }

    public String getJoinPassword() {
        return password;
    }

    public Long getOwnerId() {
        return profileId;
    }

    /**
     * True exactly when group is non-null; groupId is not consulted, so an object with groupId 12
     * but no group reports false.
     */
    public boolean isGroup() {
        return group != null;
    }

    /**
     * Replaces the stored value instead of adding to it: updateTimeLeft(30) followed by
     * updateTimeLeft(10) leaves 10.
     */
    public void updateTimeLeft(long timeLeft) {
        this.timeLeft = timeLeft;
    }

    /**
     * Keeps the caller's list itself, so entries later added to that list are seen by isModerator
     * without calling this again.
     */
    public void setModerators(List<ChatMessage2> moderators) {
        this.moderators = moderators;
    }

    /**
     * Walks moderators in order and returns true at the first entry whose sender id equals
     * personId. It returns false for a null list, a null personId or no match. personId.equals
     * compares by value, so a sender id of 500L matches personId 500L even as a different object,
     * while an Integer 500 or a null sender id does not.
     */
    public boolean isModerator(Long personId) {
        if (moderators == null || personId == null) {
            return false;
        }
        // A null element in the list makes getSenderId throw NullPointerException here.
        for (ChatMessage2 moderator : moderators) {
            if (personId.equals(moderator.getSenderId())) {
                return true;
            }
        }
        return false;
    }

    // The stream's flags of the live screen: closed (entry refused), shown full screen, media
    // messages blocked, screenshots blocked (secured).
    boolean closed;
    boolean fullScreen;
    boolean mediaBlocked;
    boolean secured;

    /**
     * Each of these four flags is a primitive boolean and reads false until written.
     */
    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public boolean isMediaBlocked() {
        return mediaBlocked;
    }

    public void setMediaBlocked(boolean mediaBlocked) {
        this.mediaBlocked = mediaBlocked;
    }

    /**
     * setConference(true) is what makes isConference() return true; no other method in this class
     * writes that field.
     */
    public void setConference(boolean conference) {
        this.conference = conference;
    }

    public boolean isSecured() {
        return secured;
    }

    public void setSecured(boolean secured) {
        this.secured = secured;
    }

}
