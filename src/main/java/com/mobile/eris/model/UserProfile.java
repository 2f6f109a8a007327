/*
 * Holds one user's profile for Gson under keys a1 to a10: ids for the user, group and parent, an
 * expiry time, a nickname, an avatar and four flags. The accessors at the end give vip and avatar
 * a second meaning for message translation, so setVip also switches automatic translation and
 * setAvatar also changes the target language. translationEnabled sits outside the Gson keys and
 * has only a getter.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.sql.Timestamp;

public class UserProfile extends BaseModel implements Serializable {

    @SerializedName("a1")
    Long userId;

    @SerializedName("a2")
    Long groupId;

    @SerializedName("a3")
    Long parentId;
    @SerializedName("a4")
    Timestamp expireTime;
    @SerializedName("a5")
    boolean active;
    @SerializedName("a6")
    String nickname;
    @SerializedName("a7")
    boolean vip;
    @SerializedName("a8")
    String avatar;
    @SerializedName("a9")
    boolean notified;
    @SerializedName("a10")
    boolean pinned;

    public UserProfile() {
    }

    public final Long getGroupId() {
        return this.groupId;
    }

    public final String getNickname() {
        return this.nickname;
    }

    public final Long getParentId() {
        return this.parentId;
    }

    public final String getAvatar() {
        return this.avatar;
    }

    public final boolean isNotified() {
        return this.notified;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final boolean isPinned() {
        return this.pinned;
    }

    public final boolean isVip() {
        return this.vip;
    }

    public final void setExpireTime(Timestamp expireTime) {
        this.expireTime = expireTime;
    }

    public final void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public final void setNotified(boolean notified) {
        this.notified = notified;
    }

    public final void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final void setUserId(Long userId) {
        this.userId = userId;
    }

    public final void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public final void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public final void setAvatar(String avatar) {
        this.avatar = avatar;
    }
    public final void setVip(boolean vip) {
        this.vip = vip;
    }

    /**
     * The int argument is ignored, and every field keeps its default, as with the no-argument
     * constructor.
     */
    public UserProfile(int marker) {
    }

    boolean translationEnabled;

    public boolean isTranslationEnabled() {
        return translationEnabled;
    }

    /** Outgoing messages are translated (the outgoing translate box, vip). */
    public boolean isAutoTranslate() {
        // Reads the same flag as isVip, so setVip(true) makes both return true; the two can never
        // be set apart.
        return vip;
    }

    /** The language outgoing messages are translated into (avatar). */
    public String getLanguage() {
        // Returns the same string as getAvatar, so whatever setAvatar last stored is also the
        // translation language.
        return avatar;
    }
}
