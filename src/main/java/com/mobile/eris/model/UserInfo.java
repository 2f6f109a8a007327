/*
 * Model for a user or group, mapped to JSON under short @SerializedName keys. It holds user, owner
 * and group ids, name, location, last activity, status flags, level, score, rank, count, a start
 * and end time, and a Booking of settings. A second group without annotations holds membership
 * data: owner, picture ids, pending and default names, member and request counts, unread counts,
 * dates and access flags. Several getters return the same field under another name. The accessors
 * store and return fields as given; isOwner is the only method that reads the session.
 */
package com.mobile.eris.model;

import app.base2.SessionState;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

/**
 * <p>
 *  用户信息
 * </p>
 *
 */
public class UserInfo extends BaseModel implements Serializable
{
    @SerializedName("a1")
    Long userId;
    
    /**
     * isOwner compares this id with the session account. owner in the second group is a separate
     * Booking field.
     */
    @SerializedName("a2")
    Long ownerId;
    
    @SerializedName("a3")
    String name;
    
    @SerializedName("a4")
    Long lastActiveTime;
    
    @SerializedName("a5")
    String location;
    
    @SerializedName("a6")
    Long groupId;
    
    @SerializedName("a7")
    boolean verified;

    /**
     * visible and notifyEnabled default to true; every other boolean in the class defaults to
     * false.
     */
    @SerializedName("a8")
    boolean visible = true;

    @SerializedName("a9")
    boolean notifyEnabled = true;

    @SerializedName("a10")
    boolean online;

    @SerializedName("a11")
    boolean blocked;

    @SerializedName("a12")
    int level;

    @SerializedName("a13")
    int score;

    @SerializedName("a14")
    Date startTime;

    @SerializedName("a15")
    Date endTime;

    @SerializedName("a16")
    boolean premium;

    @SerializedName("a17")
    int rank;

    @SerializedName("a18")
    int count;
    
    @SerializedName("a19")
    Booking settings;
    
    public final Date getEndTime()
    {
        return endTime;
    }

    public final Date getStartTime()
    {
        return startTime;
    }

    public final Long getLastActiveTime()
    {
        return lastActiveTime;
    }

    public final Long getUserId()
    {
        return userId;
    }

    public final int getLevel()
    {
        return level;
    }

    public final int getRank()
    {
        return rank;
    }

    public final int getCount()
    {
        return count;
    }

    public final String getName()
    {
        return name;
    }

    public final Booking getSettings()
    {
        return settings;
    }

    public final Long getGroupId()
    {
        return groupId;
    }
    
    public final String getLocation()
    {
        return location;
    }

    public final Long getOwnerId()
    {
        return ownerId;
    }

    public final int getScore()
    {
        return score;
    }

    public final boolean isVerified()
    {
        return verified;
    }

    public final boolean isOnline()
    {
        return online;
    }

    public final boolean isNotifyEnabled()
    {
        return notifyEnabled;
    }

    public final boolean isBlocked()
    {
        return blocked;
    }

    public final boolean isPremium()
    {
        return premium;
    }

    /**
     * Compares the session account's booking id with ownerId using equals. A null ownerId gives
     * false; a null session account or booking id throws NullPointerException.
     */
    public final boolean isOwner()
    {
        Booking userInfo = SessionState.current.account;
        return userInfo.getBookingId().equals(ownerId);
    }

    public final boolean isVisible()
    {
        return visible;
    }
    
    public final void setVerified(boolean verified)
    {
        this.verified = verified;
    }

    /**
     * The field is a Date but this setter accepts only a Timestamp, a Date subclass, which is
     * stored as given; setStartTime works the same way.
     */
    public final void setEndTime(Timestamp endTime)
    {
        this.endTime = endTime;
    }

    public final void setStartTime(Timestamp startTime)
    {
        this.startTime = startTime;
    }

    public final void setLastActiveTime(Long sinceActTime)
    {
        this.lastActiveTime = sinceActTime;
    }

    public final void setUserId(Long userId)
    {
        this.userId = userId;
    }

    public final void setLevel(int level)
    {
        this.level = level;
    }

    public final void setRank(int rank)
    {
        this.rank = rank;
    }

    public final void setOnline(boolean online)
    {
        this.online = online;
    }

    public final void setNotifyEnabled(boolean popNotify)
    {
        this.notifyEnabled = popNotify;
    }

    public final void setName(String name)
    {
        this.name = name;
    }

    public final void setCount(int count)
    {
        this.count = count;
    }

    public final void setSettings(Booking settings)
    {
        this.settings = settings;
    }

    public final void setGroupId(Long groupId)
    {
        this.groupId = groupId;
    }

    public final void setLocation(String location)
    {
        this.location = location;
    }

    public final void setOwnerId(Long ownerId)
    {
        this.ownerId = ownerId;
    }

    public final void setBlocked(boolean blocked)
    {
        this.blocked = blocked;
    }

    public final void setScore(int score)
    {
        this.score = score;
    }

    public final void setPremium(boolean premium)
    {
        this.premium = premium;
    }

    public final void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    Booking owner;
    Long parentId;
    Long pictureId;
    Long defaultImageFileId;
    Long pendingPictureId;
    String pendingName;
    String defaultName;
    int memberCount;
    int requestCount;
    Integer ownerUnreadCount;
    Integer memberUnreadCount;
    Date broadcastingDate;
    Date createDate;
    boolean visibleOnLiveStream;
    boolean publicLiveStream;
    boolean membersCanBroadcast;
    boolean membersVisible;
    boolean memberListPublic;
    boolean member;
    boolean admin;
    boolean open;
    boolean friendsOnly;
    boolean inviteOnly;

    /**
     * getId and getChatId both return groupId, not userId.
     */
    public Long getId() {
        return groupId;
    }

    public Long getChatId() {
        return groupId;
    }

    /**
     * Returns name, the same field as getName.
     */
    public String getDisplayName() {
        return name;
    }

    public Booking getOwner() {
        return owner;
    }

    /**
     * getOwner and getPerson return the same owner object.
     */
    public Booking getPerson() {
        return owner;
    }

    public Long getParentId() {
        return parentId;
    }

    /**
     * getPictureId, getImageFileId and getPhotoFileId all read pictureId, and setPhotoId writes
     * it.
     */
    public Long getPictureId() {
        return pictureId;
    }

    public Long getImageFileId() {
        return pictureId;
    }

    public Long getPhotoFileId() {
        return pictureId;
    }

    public void setPhotoId(Long pictureId) {
        this.pictureId = pictureId;
    }

    public Long getDefaultImageFileId() {
        return defaultImageFileId;
    }

    /**
     * pendingPictureId and pendingName are kept apart from pictureId and name; nothing in this
     * class moves one into the other.
     */
    public Long getPendingPictureId() {
        return pendingPictureId;
    }

    public String getPendingName() {
        return pendingName;
    }

    public String getDefaultName() {
        return defaultName;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public int getRequestCount() {
        return requestCount;
    }

    public Integer getOwnerUnreadCount() {
        return ownerUnreadCount;
    }

    public Integer getMemberUnreadCount() {
        return memberUnreadCount;
    }

    public Date getBroadcastingDate() {
        return broadcastingDate;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public boolean isVisibleOnLiveStream() {
        return visibleOnLiveStream;
    }

    /**
     * Both spellings, LiveStream and Livestream, read the same field; the setter uses the
     * LiveStream spelling, and the same holds for publicLiveStream.
     */
    public boolean isVisibleOnLivestream() {
        return visibleOnLiveStream;
    }

    public boolean isPublicLiveStream() {
        return publicLiveStream;
    }

    public boolean isPublicLivestream() {
        return publicLiveStream;
    }

    public boolean isMembersCanBroadcast() {
        return membersCanBroadcast;
    }

    public boolean isMembersVisible() {
        return membersVisible;
    }

    public boolean isMemberListPublic() {
        return memberListPublic;
    }

    /**
     * parentId, defaultImageFileId, defaultName, memberListPublic, admin, open, friendsOnly and
     * inviteOnly have getters but no setters in this class.
     */
    public boolean isMember() {
        return member;
    }

    public boolean isAdmin() {
        return admin;
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isFriendsOnly() {
        return friendsOnly;
    }

    public boolean isInviteOnly() {
        return inviteOnly;
    }

    public void setOwner(Booking owner) {
        this.owner = owner;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public void setRequestCount(int requestCount) {
        this.requestCount = requestCount;
    }

    public void setMember(boolean member) {
        this.member = member;
    }

    public void setPendingName(String pendingName) {
        this.pendingName = pendingName;
    }

    public void setPendingPictureId(Long pendingPictureId) {
        this.pendingPictureId = pendingPictureId;
    }

    public void setVisibleOnLiveStream(boolean visibleOnLiveStream) {
        this.visibleOnLiveStream = visibleOnLiveStream;
    }

    public void setMembersVisible(boolean membersVisible) {
        this.membersVisible = membersVisible;
    }

    public void setMembersCanBroadcast(boolean membersCanBroadcast) {
        this.membersCanBroadcast = membersCanBroadcast;
    }

    public void setPublicLiveStream(boolean publicLiveStream) {
        this.publicLiveStream = publicLiveStream;
    }

    /**
     * Both unread-count setters accept null, which the getters then return unchanged.
     */
    public void setMemberUnreadCount(Integer memberUnreadCount) {
        this.memberUnreadCount = memberUnreadCount;
    }

    public void setOwnerUnreadCount(Integer ownerUnreadCount) {
        this.ownerUnreadCount = ownerUnreadCount;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setBroadcastingDate(Date broadcastingDate) {
        this.broadcastingDate = broadcastingDate;
    }
}
