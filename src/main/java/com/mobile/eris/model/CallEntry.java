/*
 * Model of one call-log entry: several ids, display text, visibility and read flags, two
 * single-character codes and a millisecond timestamp. Some getters expose fields under other
 * names: getDirection reads status, getCallType reads type, getCallId reads uniqueId, and getDate
 * turns the Long timestamp into a java.sql.Timestamp.
 */
package com.mobile.eris.model;

import java.io.Serializable;
import java.sql.Timestamp;

public class CallEntry extends BaseModel implements Serializable {
    Long id;
    boolean editable;
    String name;
    Integer age;
    boolean visible;
    Long bookingId;
    String region;
    String subtitle;
    String url;
    Long parentId;
    Long ownerId;
    /**
     * Primitive char, so an entry whose status was never set holds the null character, not a
     * readable code.
     */
    char status;
    boolean read;
    /**
     * Milliseconds since the epoch, as the long constructor of java.sql.Timestamp reads it in
     * getDate; null means no time is stored.
     */
    Long timestamp;
    char type;
    Long uniqueId;

    public CallEntry() {
    }

    /**
     * The int argument is ignored; fields keep their defaults, as with the no-argument
     * constructor.
     */
    public CallEntry(int marker) {
    }

    public Long getId() {
        return id;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public boolean getVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Builds a fresh Timestamp on every call, so changes to the returned object never reach this
     * entry. A null timestamp yields null instead of failing on unboxing, and a value of 1000
     * yields one second past the epoch.
     */
    public Timestamp getDate() {
        return timestamp == null ? null : new Timestamp(timestamp);
    }

    public Long getBookingId() {
        return bookingId;
    }

    public void setBookingId(Long bookingId) {
        this.bookingId = bookingId;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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

    public char getDirection() {
        return status;
    }

    public char getCallType() {
        return type;
    }

    public Long getCallId() {
        return uniqueId;
    }

    public void setStatus(char status) {
        this.status = status;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(char type) {
        this.type = type;
    }

    public void setUniqueId(Long uniqueId) {
        this.uniqueId = uniqueId;
    }
}
