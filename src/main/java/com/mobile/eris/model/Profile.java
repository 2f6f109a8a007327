/*
 * Gson-mapped user profile: contact text fields, six boolean flags and a ReactionItemState status
 * under the keys a1 to a12, plus four unannotated fields that Gson maps by their Java names.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;
import animation.reaction.ReactionItemState;

import java.io.Serializable;

public class Profile extends BaseModel implements Serializable {

    @SerializedName("a1")
    String name;

    @SerializedName("a2")
    String email;

    @SerializedName("a3")
    String phone;

    @SerializedName("a4")
    String address;

    @SerializedName("a5")
    String city;

    @SerializedName("a6")
    boolean verified;

    @SerializedName("a7")
    boolean premium;

    @SerializedName("a8")
    boolean notify;

    @SerializedName("a9")
    boolean subscribed;

    @SerializedName("a10")
    boolean blocked;

    @SerializedName("a11")
    boolean admin;

    @SerializedName("a12")
    ReactionItemState status;

    public Profile() {}

    public Profile(int i) {}

    public final ReactionItemState getStatus() {
        return this.status;
    }

    public final String getName() {
        return this.name;
    }

    public final String getPhone() {
        return this.phone;
    }

    public final String getEmail() {
        return this.email;
    }

    public final String getAddress() {
        return this.address;
    }

    public final String getCity() {
        return this.city;
    }

    public final boolean getAdmin() {
        return this.admin;
    }

    public final boolean getBlocked() {
        return this.blocked;
    }

    public final boolean getPremium() {
        return this.premium;
    }

    public final boolean getNotify() {
        return this.notify;
    }

    public final boolean getVerified() {
        return this.verified;
    }

    public final boolean getSubscribed() {
        return this.subscribed;
    }

    /**
     * admin, blocked, notify and subscribed change only through their mark methods, which set them
     * to true; no method here clears them, so once marked they stay set on this instance.
     */
    public final void markAdmin() {
        this.admin = true;
    }

    public final void markBlocked() {
        this.blocked = true;
    }

    public final void setPremium(boolean premium) {
        this.premium = premium;
    }

    public final void setStatus(ReactionItemState reactionItemState) {
        this.status = reactionItemState;
    }

    public final void setName(String str) {
        this.name = str;
    }

    public final void setPhone(String str) {
        this.phone = str;
    }

    public final void setEmail(String str) {
        this.email = str;
    }

    public final void setAddress(String str) {
        this.address = str;
    }

    public final void markNotify() {
        this.notify = true;
    }

    public final void setCity(String str) {
        this.city = str;
    }

    public final void setVerified(boolean verified) {
        this.verified = verified;
    }

    public final void markSubscribed() {
        this.subscribed = true;
    }

    String price;
    String groupCode;
    boolean faceGift;
    boolean assetSource;

    public String getPrice() {
        return price;
    }

    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }

    public void setFaceGift(boolean faceGift) {
        this.faceGift = faceGift;
    }


    /**
     * Like the other mark methods it only turns its flag on; groupCode and faceGift, by contrast,
     * have setters but no getters here.
     */
    public void markAssetSource() {
        this.assetSource = true;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
