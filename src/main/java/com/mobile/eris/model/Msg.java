/*
 * Carries one message as a serializable model: sender and recipient profile ids, a nested Person,
 * subject and content, status, type and subtype, created and read times, a translation status,
 * read and unread counts, and two flags. Every method is a plain getter or setter, and no field is
 * derived from another.
 */
package com.mobile.eris.model;

import java.io.Serializable;
import java.sql.Timestamp;

public class Msg extends BaseModel implements Serializable {
    Person person;
    /**
     * id and msgId are two independent fields; setting one leaves the other unchanged.
     */
    Long id;
    Long msgId;
    String content;
    String status;
    /**
     * The Timestamp setters keep the object passed in rather than a copy, so later changes made to
     * it through another reference show up here.
     */
    Timestamp crDate;
    String subject;
    Timestamp readDate;
    /**
     * A primitive, so isMe() is false until setMe(true) is called and is never null.
     */
    boolean me;
    Long toProfileId;
    String type;
    String subType;
    /**
     * An Integer, so it can be null; unboxing a null getTranslateStatus() into an int throws
     * NullPointerException.
     */
    Integer translateStatus;
    Long fromProfileId;
    /**
     * Both counts are Long and start null, not 0; for example, getUnreadCount() + 1 on a fresh
     * message throws instead of giving 1.
     */
    Long unreadCount;
    Long readCount;
    /**
     * A primitive like me, so it is false by default.
     */
    boolean animated;

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMsgId() {
        return msgId;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Timestamp getCrDate() {
        return crDate;
    }

    public void setCrDate(Timestamp crDate) {
        this.crDate = crDate;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public Timestamp getReadDate() {
        return readDate;
    }

    public void setReadDate(Timestamp readDate) {
        this.readDate = readDate;
    }

    public boolean isMe() {
        return me;
    }

    public void setMe(boolean me) {
        this.me = me;
    }

    public Long getToProfileId() {
        return toProfileId;
    }

    public void setToProfileId(Long toProfileId) {
        this.toProfileId = toProfileId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public Integer getTranslateStatus() {
        return translateStatus;
    }

    public void setTranslateStatus(Integer translateStatus) {
        this.translateStatus = translateStatus;
    }

    public Long getFromProfileId() {
        return fromProfileId;
    }

    public void setFromProfileId(Long fromProfileId) {
        this.fromProfileId = fromProfileId;
    }

    public Long getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(Long unreadCount) {
        this.unreadCount = unreadCount;
    }

    public Long getReadCount() {
        return readCount;
    }

    public void setReadCount(Long readCount) {
        this.readCount = readCount;
    }

    public boolean isAnimated() {
        return animated;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }
}
