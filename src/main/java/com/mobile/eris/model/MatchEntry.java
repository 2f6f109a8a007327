/*
 * Holds one match row as a serializable model: the person's age, name, gender and place, text
 * fields, several Long ids, a timestamp, and seen, read and asking-viewers flags. Values enter
 * through setters and leave through plain getters. No method derives or checks anything, and
 * several setters write a field whose name differs from their own.
 */
package com.mobile.eris.model;

import java.io.Serializable;

public class MatchEntry extends BaseModel implements Serializable {
    boolean seen;
    String age;
    boolean askingViewers;
    String city;
    String name;
    String tags;
    Long matchId;
    Long id;
    Long bookingId;
    Long parentId;
    String gender;
    String subtitle;
    String region;
    String description;
    Long timestamp;
    boolean read;

    public MatchEntry() {
    }

    /**
     * Ignores its int, so the object ends up just as the no-argument constructor leaves it:
     * booleans false and references null.
     */
    public MatchEntry(int marker) {
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setAskingViewers(boolean askingViewers) {
        this.askingViewers = askingViewers;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public Long getMatchId() {
        return matchId;
    }

    public Long getId() {
        return id;
    }

    public Long getBookingId() {
        return bookingId;
    }

    public Long getParentId() {
        return parentId;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getRegion() {
        return region;
    }

    public String getDescription() {
        return description;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * Writes bookingId, which setAccountId also writes; setProfileId(5L) followed by
     * setAccountId(9L) leaves getBookingId() at 9.
     */
    public void setProfileId(Long bookingId) {
        this.bookingId = bookingId;
    }

    public void setAccountId(Long bookingId) {
        this.bookingId = bookingId;
    }

    /**
     * Read back through getMatchId; in the same way setProfilePhotoId feeds getParentId,
     * setCountryCode feeds getRegion and setTime feeds getTimestamp.
     */
    public void setMatchedProfileId(Long matchId) {
        this.matchId = matchId;
    }

    public void setProfilePhotoId(Long parentId) {
        this.parentId = parentId;
    }

    public void setCountryCode(String region) {
        this.region = region;
    }

    public void setTime(Long timestamp) {
        this.timestamp = timestamp;
    }
}
