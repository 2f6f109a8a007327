/*
 * Keeps three nullable follow counters, each readable under two getter names and writable through
 * a set method, an alias setter and an update method that all hit the same field. toStreamFlags
 * packs the chat, age and level settings into one short comma-separated string. id, status and
 * locked have getters but no setters in this class.
 */
package com.mobile.eris.model;

import java.io.Serializable;

/**
 * A profile's follow counters (followers, following, friends) and whether its lists are locked, with the settings
 * a live stream carries in its flags (chat allowed, age and level limits). The counters are also read as
 * followers/following/friends.
 */
public class FollowSettings extends BaseModel implements Serializable {
    Long id;
    Integer status;
    Integer followerCount;
    Integer followingCount;
    Integer friendCount;
    boolean locked;
    boolean allowChat;
    Integer minAge;
    Integer maxAge;
    Integer maxLevel;
    /**
     * Set by setShowFollowList but read nowhere in this class and not part of toStreamFlags.
     */
    boolean showFollowList;

    public FollowSettings() {
    }

    /**
     * The int argument is ignored, so the counters stay null and the flags false, as with the
     * no-argument constructor.
     */
    public FollowSettings(int marker) {
    }

    public Long getId() {
        return id;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getFollowerCount() {
        return followerCount;
    }

    public void setFollowerCount(Integer followerCount) {
        this.followerCount = followerCount;
    }

    public Integer getFollowers() {
        return followerCount;
    }

    public Integer getFollowingCount() {
        return followingCount;
    }

    public void setFollowingCount(Integer followingCount) {
        this.followingCount = followingCount;
    }

    public Integer getFollowing() {
        return followingCount;
    }

    public Integer getFriendCount() {
        return friendCount;
    }

    public void setFriendCount(Integer friendCount) {
        this.friendCount = friendCount;
    }

    public Integer getFriends() {
        return friendCount;
    }

    public boolean isLocked() {
        return locked;
    }

    /** The settings as the stream flags of a live packet (BroadcastPanel.applyStreamFlags reads them back). */
    public String toStreamFlags() {
        // Chat always comes first, as "a" followed by 1 or 0; each limit follows only when set, as
        // ",b" with minAge, ",c" with maxAge and ",d" with maxLevel. Example: chat allowed, minAge
        // 18, maxAge unset and maxLevel 5 give "a1,b18,d5"; with chat off and nothing set the
        // result is "a0".
        return "a" + (allowChat ? 1 : 0) + (minAge != null ? ",b" + minAge : "") + (maxAge != null ? ",c" + maxAge : "")
                + (maxLevel != null ? ",d" + maxLevel : "");
    }

    public void setAllowChat(boolean allowChat) {
        this.allowChat = allowChat;
    }

    public void setMinAge(Integer minAge) {
        this.minAge = minAge;
    }

    public void setMaxAge(Integer maxAge) {
        this.maxAge = maxAge;
    }

    public void setMaxLevel(Integer maxLevel) {
        this.maxLevel = maxLevel;
    }

    public void setShowFollowList(boolean showFollowList) {
        this.showFollowList = showFollowList;
    }

    public void setFollowers(Integer followerCount) {
        this.followerCount = followerCount;
    }

    public void setFollowing(Integer followingCount) {
        this.followingCount = followingCount;
    }

    /**
     * Takes a primitive int, so unlike setFollowers or setFollowerCount it can never put null into
     * the counter; the same holds for the two update methods below.
     */
    public void updateFollowers(int count) {
        this.followerCount = count;
    }

    public void updateFollowing(int count) {
        this.followingCount = count;
    }

    public void updateFriends(int count) {
        this.friendCount = count;
    }
}
