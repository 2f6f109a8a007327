/*
 * Serializable holder of status flags about a profile relationship (blocking, hidden, restricted,
 * blocked, following, muted, friend, mutual, disabled, secured, refresh), plus an Integer status
 * and a restriction message. Its only logic is hasMessage. The fields are package-private, so code
 * in this package or deserialization can fill the ones that have no setter.
 */
package com.mobile.eris.model;

import java.io.Serializable;

public class Body extends BaseModel implements Serializable {
    boolean blocking;
    boolean hidden;
    boolean blockedByOther;
    boolean restricted;
    String restrictionMessage;
    boolean blocked;
    boolean following;
    boolean muted;
    /**
     * Boxed, so it stays null until setStatus is called, unlike the boolean flags, which default
     * to false.
     */
    Integer status;
    boolean followed;
    boolean friend;
    boolean mutual;
    boolean disabled;
    boolean ownSecured;
    boolean friendSecured;
    boolean refreshNeeded;

    public boolean isBlocking() {
        return blocking;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isBlockedByOther() {
        return blockedByOther;
    }

    public void setBlockedByOther(boolean blockedByOther) {
        this.blockedByOther = blockedByOther;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    public String getRestrictionMessage() {
        return restrictionMessage;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /**
     * Returns the same restrictionMessage field as getRestrictionMessage; both give null when
     * nothing was stored.
     */
    public String getMessage() {
        return restrictionMessage;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public boolean isFriend() {
        return friend;
    }

    public boolean isMutual() {
        return mutual;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean isOwnSecured() {
        return ownSecured;
    }

    public void setOwnSecured(boolean ownSecured) {
        this.ownSecured = ownSecured;
    }

    public boolean isFriendSecured() {
        return friendSecured;
    }

    public void setFriendSecured(boolean friendSecured) {
        this.friendSecured = friendSecured;
    }

    public boolean needsRefresh() {
        return refreshNeeded;
    }


    /**
     * True only for a non-null, non-empty message. Length is taken without trimming, so null and
     * "" give false while a single space gives true.
     */
    public boolean hasMessage() {
        return restrictionMessage != null && restrictionMessage.length() > 0;
    }
}
