/*
 * Describes one live stream: its owner and stream ids, start time, counters, access rules and an
 * optional group, with mutable getters and setters. Counters start at zero rather than null, and
 * joinerViewId starts at -1. The one query, isModerator, scans the moderator list for a profile
 * id; everything else is stored and returned as given.
 */
package com.mobile.eris.model;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

public class Broadcast extends BaseModel implements Serializable {

    Long id;
    Long profileId;
    Long streamId;
    Timestamp startDate;
    Long fileId;
    /**
     * Boxed counters default to 0, so reading them before a setter runs does not unbox null; a
     * setter can still store null.
     */
    Integer viewerCount = 0;
    Integer loveCount = 0;
    Person person;
    boolean privateStream;
    boolean hideCamera;
    /**
     * Plain strings stored as given; this class neither validates gender nor compares it with
     * allowedGender.
     */
    String gender;
    String allowedGender;
    String allowedCountry;
    String lang;
    boolean onlyFavoritedMembers;
    Integer diamondCount = 0;

    /**
     * Defaults to -1 instead of 0; this class gives the value no further meaning.
     */
    int joinerViewId = -1;
    /**
     * May stay null; isModerator treats a null list as having no moderators.
     */
    List<BroadcastChat> moderators;
    Group group;

    /**
     * Returns true when some moderator entry's profile id equals personID; a null personID or a
     * null list gives false. Equality uses Long.equals, so boxed values compare by value, not
     * identity: e.g. personID 42 matches an entry whose profile id is a different Long object
     * holding 42.
     */
    public boolean isModerator(Long personID) {
        if (moderators == null || personID == null)
            return false;
        for (BroadcastChat bc : moderators) {
            if (personID.equals(bc.getProfileId()))
                return true;
        }
        return false;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getProfileId() {
        return this.profileId;
    }

    public void setProfileId(Long profileId) {
        this.profileId = profileId;
    }

    public Long getStreamId() {
        return this.streamId;
    }

    public void setStreamId(Long streamId) {
        this.streamId = streamId;
    }

    public Timestamp getStartDate() {
        return this.startDate;
    }

    public void setStartDate(Timestamp startDate) {
        this.startDate = startDate;
    }

    public Long getFileId() {
        return this.fileId;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }

    public Integer getViewerCount() {
        return this.viewerCount;
    }

    public void setViewerCount(Integer viewerCount) {
        this.viewerCount = viewerCount;
    }

    public Integer getLoveCount() {
        return this.loveCount;
    }

    public void setLoveCount(Integer loveCount) {
        this.loveCount = loveCount;
    }

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public boolean isPrivateStream() {
        return privateStream;
    }

    public void setPrivateStream(boolean privateStream) {
        this.privateStream = privateStream;
    }

    public boolean isHideCamera() {
        return hideCamera;
    }

    public void setHideCamera(boolean hideCamera) {
        this.hideCamera = hideCamera;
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

    public Integer getDiamondCount() {
        return diamondCount;
    }

    public void setDiamondCount(Integer diamondCount) {
        this.diamondCount = diamondCount;
    }

    public String getAllowedCountry() {
        return allowedCountry;
    }

    public void setAllowedCountry(String allowedCountry) {
        this.allowedCountry = allowedCountry;
    }

    public boolean isOnlyFavoritedMembers() {
        return onlyFavoritedMembers;
    }

    public void setOnlyFavoritedMembers(boolean onlyFavoritedMembers) {
        this.onlyFavoritedMembers = onlyFavoritedMembers;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public int getJoinerViewId() {
        return joinerViewId;
    }

    public void setJoinerViewId(int joinerViewId) {
        this.joinerViewId = joinerViewId;
    }

    public List<BroadcastChat> getModerators() {
        return moderators;
    }

    /**
     * Stores the list reference as given, so later changes the caller makes to that list are seen
     * by isModerator.
     */
    public void setModerators(List<BroadcastChat> moderators) {
        this.moderators = moderators;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }
}
