/*
 * Describes a group: its owner id, name, file id and pending name and file values, approval and
 * visibility switches, counts, dates and the owner's Person. isUserOwner compares the owner id
 * with the user held by the UserData singleton, and getOwnerId returns the same profileId field as
 * getProfileId. All other members are stored and returned as given.
 */
package com.mobile.eris.model;

import com.mobile.eris.common.UserData;

import java.io.Serializable;
import java.util.Date;

public class Group extends BaseModel implements Serializable {

    Long id;
    Long profileId;
    String name;
    Long fileId;
    /**
     * preName and preFileId are separate fields from name and fileId; no method here copies one
     * into the other.
     */
    String preName;
    Long preFileId;
    boolean approved;
    /**
     * visibleOnLiveStream and membersVisible default to true; the other booleans default to false.
     */
    boolean visibleOnLiveStream = true;
    boolean membersVisible = true;
    boolean membersCanBroadcast;
    boolean publicLiveStream;
    /**
     * Primitive ints start at 0 and cannot be null, unlike the boxed ids.
     */
    int memberCount;
    int requestCount;
    int memberMsgCount;
    int ownerMsgCount;
    /**
     * java.util.Date is mutable and stored by reference, so a later change to the object that was
     * passed in also changes the stored date.
     */
    Date crDate;
    Date broadcastingDate;
    Person person;
    /**
     * A stored flag set by callers; unlike isUserOwner, it is not computed from UserData.
     */
    boolean userMember;

    /**
     * Calls equals on the current user's id, so the user and its id must be non-null; a null
     * profileId gives false. E.g. a user id of 7 and a profileId of 7 give true even when the two
     * Long objects differ.
     */
    public boolean isUserOwner() {
        return UserData.getInstance().getUser().getId().equals(profileId);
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getFileId() {
        return this.fileId;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }

    public String getPreName() {
        return preName;
    }

    public void setPreName(String preName) {
        this.preName = preName;
    }

    public Long getPreFileId() {
        return this.preFileId;
    }

    public void setPreFileId(Long preFileId) {
        this.preFileId = preFileId;
    }

    public boolean isApproved() {
        return approved;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }

    public boolean isVisibleOnLiveStream() {
        return visibleOnLiveStream;
    }

    public void setVisibleOnLiveStream(boolean visibleOnLiveStream) {
        this.visibleOnLiveStream = visibleOnLiveStream;
    }

    public boolean isMembersVisible() {
        return membersVisible;
    }

    public void setMembersVisible(boolean membersVisible) {
        this.membersVisible = membersVisible;
    }

    public boolean isMembersCanBroadcast() {
        return membersCanBroadcast;
    }

    public void setMembersCanBroadcast(boolean membersCanBroadcast) {
        this.membersCanBroadcast = membersCanBroadcast;
    }

    public boolean isPublicLiveStream() {
        return publicLiveStream;
    }

    public void setPublicLiveStream(boolean publicLiveStream) {
        this.publicLiveStream = publicLiveStream;
    }

    public int getMemberCount() {
        return this.memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public int getRequestCount() {
        return this.requestCount;
    }

    public void setRequestCount(int requestCount) {
        this.requestCount = requestCount;
    }

    public Date getCrDate() {
        return crDate;
    }

    public void setCrDate(Date crDate) {
        this.crDate = crDate;
    }

    public Date getBroadcastingDate() {
        return broadcastingDate;
    }

    public void setBroadcastingDate(Date broadcastingDate) {
        this.broadcastingDate = broadcastingDate;
    }

    public boolean isUserMember() {
        return userMember;
    }

    public void setUserMember(boolean userMember) {
        this.userMember = userMember;
    }

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public int getMemberMsgCount() {
        return memberMsgCount;
    }

    public void setMemberMsgCount(int memberMsgCount) {
        this.memberMsgCount = memberMsgCount;
    }

    public int getOwnerMsgCount() {
        return ownerMsgCount;
    }

    public void setOwnerMsgCount(int ownerMsgCount) {
        this.ownerMsgCount = ownerMsgCount;
    }

    /**
     * An alias of getProfileId that reads the same field, so both always return the same value.
     */
    public Long getOwnerId() {
        return profileId;
    }
}
