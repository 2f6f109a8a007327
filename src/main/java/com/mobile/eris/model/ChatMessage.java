/*
 * Plain holder for one cached direct message: sender, receiver and group ids, two Booking
 * profiles, text, media type and URLs, a state string, a duration, a marker, and sent and read
 * times. Every method reads or writes a single field, so no getter derives or validates anything.
 */
package com.mobile.eris.model;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A direct message as the conversation cache keeps it; a conversation's summary is its newest message together
 * with the other party's profile (user) and a marker (-1 when the conversation is muted).
 */
public class ChatMessage extends BaseModel implements Serializable {
    /**
     * Boxed ids such as this one stay null until set. Compare two ids with equals, because == on
     * Long compares object identity outside the small cached range.
     */
    Long messageId;
    Long senderId;
    Long receiverId;
    Long groupId;
    Booking sender;
    /**
     * setUser stores the Booking object it is given, and getUser returns that same object; no copy
     * is made.
     */
    Booking user;
    String text;
    String mediaType;
    String mediaUrl;
    String thumbnailUrl;
    String state;
    /**
     * Stored as given, with no unit fixed by this class; it is null until setDuration is called.
     */
    Integer duration;
    Integer marker;
    Timestamp sentAt;
    Timestamp readAt;

    public Long getMessageId() {
        return messageId;
    }

    public void setMessageId(Long messageId) {
        this.messageId = messageId;
    }

    public Long getSenderId() {
        return senderId;
    }

    public void setSenderId(Long senderId) {
        this.senderId = senderId;
    }

    public Long getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(Long receiverId) {
        this.receiverId = receiverId;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Booking getSender() {
        return sender;
    }

    public Booking getUser() {
        return user;
    }

    public void setUser(Booking user) {
        this.user = user;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Integer getMarker() {
        return marker;
    }

    public Timestamp getSentAt() {
        return sentAt;
    }

    public void setSentAt(Timestamp sentAt) {
        this.sentAt = sentAt;
    }

    public Timestamp getReadAt() {
        return readAt;
    }

    /**
     * The setter keeps the caller's Timestamp object, which is mutable, so later changes to that
     * object show through getReadAt. The same holds for setSentAt.
     */
    public void setReadAt(Timestamp readAt) {
        this.readAt = readAt;
    }
}
