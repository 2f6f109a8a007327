/*
 * A wide serializable record shared by live chat messages and viewer or queue rows. Many accessors
 * are aliases that read or write one shared field, so a value set under one name is seen under all
 * the others, and the last write through any alias wins. Two getters derive values: getBookingId
 * falls back to senderId, and isHidden also counts kinds 2 and 3. The reactions list is transient
 * and is dropped on serialization. A few mutators stamp state (markDisplayed, markUpdated,
 * updateTimestamp) or clear strings (resetRelation, resetFlags).
 */
package com.mobile.eris.model;

import java.io.Serializable;
import java.util.List;

/**
 * A message of a live broadcast's chat, or a row of its viewer/queue lists (the sender's profile details ride on the message).
 * The message's id is read under id/messageId (the row and its packet carry one id).
 * The sender's id is read under several names (senderId, profileId, personId, userId, actorId, fromProfileId, accountId),
 * the text under text/message, the photo file under fileId/profilePhotoId/avatarFileId, and the media under media/statusInfo/attachment.
 */
public class ChatMessage2 extends BaseModel implements Serializable {
    /**
     * Single id field, read by both getId and getMessageId; setId is its only writer here.
     */
    Long id;
    /**
     * Written by setSenderId, setProfileId, setPersonId and setAccountId, and also read by
     * getBookingId as a fallback. Because these setters share one field, the latest call wins:
     * setProfileId(5) followed by setSenderId(7) makes getProfileId, getUserId and getActorId all
     * return 7.
     */
    Long senderId;
    Long targetId;
    Long secondaryId;
    Long replyToId;
    Long requestId;
    Long playId;
    Long sessionId;
    Long parentProfileId;
    Long partnerId;
    /**
     * Null by default; while it stays null, getBookingId reports senderId instead.
     */
    Long bookingId;
    Long parentId;
    Long ownerId;
    /**
     * Shared by the fileId, profilePhotoId and avatarFileId accessors, so setting any one of them
     * replaces the others. avatarId is a separate field that these accessors never touch.
     */
    Long fileId;
    Long avatarId;
    /**
     * Set by setDiamonds and read back through getDiamondCount; it is null until set.
     */
    Long diamonds;
    /**
     * Primitive int that defaults to 0. It is set by setKind and read by getAlertType, and the
     * values 2 and 3 make isHidden return true even when hidden is false.
     */
    int kind;
    Integer status;
    String type;
    /**
     * Written by setText, setMessage, setMessageText, setContent and setTitle, so whichever of
     * these runs last determines what getText and getMessage return.
     */
    String text;
    /**
     * Written by setName and setSenderName, and read by getName and getLayout, so renaming a
     * sender also changes what getLayout returns.
     */
    String name;
    String displayName;
    String sex;
    String gender;
    String age;
    String city;
    String country;
    String countryCode;
    String countryInfo;
    String region;
    String subtitle;
    String language;
    String membership;
    String badgeLabel;
    String lastMessage;
    String relation;
    String note;
    String url;
    String linkUrl;
    String payload;
    String state;
    String flags;
    String history;
    String coi;
    String flag;
    String gifts;
    String giftName;
    String extra;
    Integer position;
    DiamondAmount location;
    /**
     * One ChatMedia object, returned as-is by getMedia, getStatusInfo and getAttachment; changes
     * made through any of them affect the same object.
     */
    ChatMedia media;
    /**
     * Being transient, this list comes back null, not empty, after the message is deserialized, so
     * callers must null-check it before iterating.
     */
    transient List<ListItemView> reactions; // views on screen: not kept with a cached list
    /**
     * Read by both isAlert and isSystem, so the two always agree.
     */
    boolean systemMessage;
    boolean hidden;
    boolean moderator;
    /**
     * Read by both isFavorite and isFavorited.
     */
    boolean favorite;
    boolean highlighted;
    boolean online;
    boolean animated;
    boolean audioOnly;
    boolean video;
    boolean camRequest;
    boolean deleted;
    /**
     * One-way flags: markDisplayed and markUpdated set them to true, and no method here sets them
     * back to false.
     */
    boolean displayed;
    boolean updated;
    /**
     * Primitive long, 0 until updateTimestamp stores the current wall-clock milliseconds.
     */
    long timestamp;
    String avatarUrl;
    String phone;

    public ChatMessage2() {
    }

    /**
     * The int argument is ignored; fields keep their defaults, as with the no-argument
     * constructor.
     */
    public ChatMessage2(int marker) {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSenderId() {
        return senderId;
    }

    public void setSenderId(Long senderId) {
        this.senderId = senderId;
    }

    public Long getProfileId() {
        return senderId;
    }

    public void setProfileId(Long senderId) {
        this.senderId = senderId;
    }

    public Long getPersonId() {
        return senderId;
    }

    public void setPersonId(Long senderId) {
        this.senderId = senderId;
    }

    public Long getUserId() {
        return senderId;
    }

    public Long getActorId() {
        return senderId;
    }

    public Long getFromProfileId() {
        return senderId;
    }

    public Long getAccountId() {
        return senderId;
    }

    public void setTargetId(Long targetId) {
        this.targetId = targetId;
    }

    public void setSecondaryId(Long secondaryId) {
        this.secondaryId = secondaryId;
    }

    public void setReplyToId(Long replyToId) {
        this.replyToId = replyToId;
    }

    public Long getReplyTarget() {
        return replyToId;
    }

    public Long getMessageId() {
        return id;
    }

    public Long getRequestId() {
        return requestId;
    }

    public void setRequestId(Long requestId) {
        this.requestId = requestId;
    }

    public Long getPlayId() {
        return playId;
    }

    public void setPlayId(Long playId) {
        this.playId = playId;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

    public void setParentProfileId(Long parentProfileId) {
        this.parentProfileId = parentProfileId;
    }

    public void setPartnerId(Long partnerId) {
        this.partnerId = partnerId;
    }

    /** The person of a live chat message (its sender) where no booking id was set: the card of the message reads it. */
    public Long getBookingId() {
        // Example: with bookingId null and senderId 42 this returns 42; after setBookingId(9) it
        // returns 9 whatever the sender is. It returns null only when both fields are null.
        return bookingId != null ? bookingId : senderId;
    }

    public void setBookingId(Long bookingId) {
        this.bookingId = bookingId;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public Long getFileId() {
        return fileId;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }

    public Long getProfilePhotoId() {
        return fileId;
    }

    public void setProfilePhotoId(Long fileId) {
        this.fileId = fileId;
    }

    public Long getAvatarFileId() {
        return fileId;
    }

    public Long getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(Long avatarId) {
        this.avatarId = avatarId;
    }

    public void setDiamonds(Long diamonds) {
        this.diamonds = diamonds;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getAlertType() {
        return kind;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getMessage() {
        return text;
    }

    public void setMessage(String text) {
        this.text = text;
    }

    public void setMessageText(String text) {
        this.text = text;
    }

    public void setContent(String text) {
        this.text = text;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSenderName(String name) {
        this.name = name;
    }

    /**
     * Reads the same name field as getName, so setName and setSenderName both change its result.
     */
    public String getLayout() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryInfo() {
        return countryInfo;
    }

    public void setCountryInfo(String countryInfo) {
        this.countryInfo = countryInfo;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getLanguage() {
        return language;
    }

    public String getMembership() {
        return membership;
    }

    public void setMembership(String membership) {
        this.membership = membership;
    }

    public String getBadgeLabel() {
        return badgeLabel;
    }

    public void setBadgeLabel(String badgeLabel) {
        this.badgeLabel = badgeLabel;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getUrl() {
        return url;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getPayload() {
        return payload;
    }

    public String getState() {
        return state;
    }

    public String getFlags() {
        return flags;
    }

    public String getHistory() {
        return history;
    }

    public String getCoi() {
        return coi;
    }

    public void setCoi(String coi) {
        this.coi = coi;
    }

    public String getFlag() {
        return flag;
    }

    public String getGifts() {
        return gifts;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public Integer getPosition() {
        return position;
    }

    public DiamondAmount getLocation() {
        return location;
    }

    public void setLocation(DiamondAmount location) {
        this.location = location;
    }

    public void setMedia(ChatMedia media) {
        this.media = media;
    }

    public ChatMedia getMedia() {
        return media;
    }

    public ChatMedia getStatusInfo() {
        return media;
    }

    public ChatMedia getAttachment() {
        return media;
    }

    public List<ListItemView> getReactions() {
        return reactions;
    }

    public void setReactions(List<ListItemView> reactions) {
        this.reactions = reactions;
    }

    public void setSystemMessage(boolean systemMessage) {
        this.systemMessage = systemMessage;
    }

    public boolean isAlert() {
        return systemMessage;
    }

    public boolean isSystem() {
        return systemMessage;
    }

    /** Hidden, or a block notice of the live chat (kinds 2 and 3, set by handleBlock). */
    public boolean isHidden() {
        // Example: with hidden false and kind 2 this returns true; with hidden false and kind 1 it
        // returns false; with hidden true it returns true for any kind. Calling setKind alone can
        // therefore change the result.
        return hidden || kind == 2 || kind == 3;
    }

    public void setModerator(boolean moderator) {
        this.moderator = moderator;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isFavorited() {
        return favorite;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isAnimated() {
        return animated;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public boolean isAudioOnly() {
        return audioOnly;
    }

    public void setAudioOnly(boolean audioOnly) {
        this.audioOnly = audioOnly;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    /**
     * Boxed Long taken from diamonds; it is null unless setDiamonds was called.
     */
    public Long getDiamondCount() {
        return diamonds;
    }

    public boolean isVideo() {
        return video;
    }

    public void setCamRequest(boolean camRequest) {
        this.camRequest = camRequest;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * Another writer of senderId, so it replaces any id set through setSenderId, setProfileId or
     * setPersonId.
     */
    public void setAccountId(Long senderId) {
        this.senderId = senderId;
    }

    /**
     * Writes the shared fileId, replacing any value set through setFileId or setProfilePhotoId.
     */
    public void setAvatarFileId(Long fileId) {
        this.fileId = fileId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Writes the shared text field, so a title set here replaces the message text, and the reverse
     * also holds.
     */
    public void setTitle(String text) {
        this.text = text;
    }

    public void markDisplayed() {
        this.displayed = true;
    }

    public void markUpdated() {
        this.updated = true;
    }

    /**
     * Uses System.currentTimeMillis, which follows the device's wall clock, so a later stamp can
     * be smaller if the clock is moved back.
     */
    public void updateTimestamp() {
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * Sets the field to null rather than to an empty string, so later readers must handle null.
     */
    public void resetRelation() {
        this.relation = null;
    }

    /**
     * Sets the field to null, and getFlags returns null from then on until the field is assigned
     * again.
     */
    public void resetFlags() {
        this.flags = null;
    }
}
