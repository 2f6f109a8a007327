/*
 * Serializable record of one broadcast chat line. It holds who sent it (profile id, name, age,
 * gender, location, photo id), the message text and gift string, and display flags such as alert
 * lines, animation and group chat state. Every member is a plain getter or setter with no checks,
 * so values come back exactly as callers or deserialization stored them.
 */
package com.mobile.eris.model;

import java.io.Serializable;

public class BroadcastChat extends BaseModel implements Serializable {
    Long profileId;
    boolean hideCamera;
    String name;
    /**
     * Age is kept as text, so no numeric range is enforced here, and callers that compare ages
     * must parse it first.
     */
    String age;
    String countryCode;
    String city;
    /**
     * Boxed Long, so it is null when no photo id was set; callers must check before unboxing.
     */
    Long profilePhotoId;
    boolean notification;
    /**
     * Gifts are carried as one string; any inner format is left to the code that builds and reads
     * it.
     */
    String gifts;
    String gender;
    /**
     * The line's own id, held apart from profileId; this class never links the two.
     */
    Long id;
    String message;
    boolean favoritedByBroadcaster;
    /**
     * Marks the line as an alert. alertLineActionProfileId names the profile tied to that alert
     * and stays null unless set.
     */
    boolean alertLine;
    Long alertLineActionProfileId;
    boolean blockedMember;
    boolean animated;
    /**
     * Integer, so it is null rather than 0 until setDiamondCount runs.
     */
    Integer diamondCount;
    boolean groupChatActive;

    public Long getProfileId() {
        return profileId;
    }

    public void setProfileId(Long profileId) {
        this.profileId = profileId;
    }

    public boolean isHideCamera() {
        return hideCamera;
    }

    public void setHideCamera(boolean hideCamera) {
        this.hideCamera = hideCamera;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Long getProfilePhotoId() {
        return profilePhotoId;
    }

    public void setProfilePhotoId(Long profilePhotoId) {
        this.profilePhotoId = profilePhotoId;
    }

    public boolean isNotification() {
        return notification;
    }

    public void setNotification(boolean notification) {
        this.notification = notification;
    }

    public String getGifts() {
        return gifts;
    }

    public void setGifts(String gifts) {
        this.gifts = gifts;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isFavoritedByBroadcaster() {
        return favoritedByBroadcaster;
    }

    public void setFavoritedByBroadcaster(boolean favoritedByBroadcaster) {
        this.favoritedByBroadcaster = favoritedByBroadcaster;
    }

    public boolean isAlertLine() {
        return alertLine;
    }

    public void setAlertLine(boolean alertLine) {
        this.alertLine = alertLine;
    }

    public Long getAlertLineActionProfileId() {
        return alertLineActionProfileId;
    }

    public void setAlertLineActionProfileId(Long alertLineActionProfileId) {
        this.alertLineActionProfileId = alertLineActionProfileId;
    }

    public void setBlockedMember(boolean blockedMember) {
        this.blockedMember = blockedMember;
    }

    public boolean isAnimated() {
        return animated;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public void setDiamondCount(Integer diamondCount) {
        this.diamondCount = diamondCount;
    }

    public boolean isGroupChatActive() {
        return groupChatActive;
    }

    public void setGroupChatActive(boolean groupChatActive) {
        this.groupChatActive = groupChatActive;
    }
}
