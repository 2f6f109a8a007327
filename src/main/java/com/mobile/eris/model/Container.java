/*
 * Gson-mapped holder tying a Booking header, an array of ChatRecord items, a UserProfile footer, a
 * Body and a validity flag together under the keys a1 to a5.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Container extends BaseModel implements Serializable {

    @SerializedName("a1")
    Booking header;

    @SerializedName("a2")
    ChatRecord[] items;

    @SerializedName("a3")
    UserProfile footer;

    @SerializedName("a4")
    Body body;

    @SerializedName("a5")
    boolean valid;

    public Container() {}

    public Container(int i) {}

    public final ChatRecord[] getItems() {
        return this.items;
    }

    public final Booking getHeader() {
        return this.header;
    }

    public final Body getBody() {
        return this.body;
    }

    public final UserProfile getFooter() {
        return this.footer;
    }

    public final void setItems(ChatRecord[] items) {
        this.items = items;
    }

    public final void setHeader(Booking header) {
        this.header = header;
    }

    public final void setBody(Body body) {
        this.body = body;
    }

    public final void setFooter(UserProfile userProfile) {
        this.footer = userProfile;
    }

    /**
     * getSettings and getProfile both return the footer object itself, so either name reads and
     * changes the same UserProfile as getFooter.
     */
    public UserProfile getSettings() {
        return footer;
    }

    /** The translator settings, which the sending of a text reads as its outgoing translation. */
    public UserProfile getProfile() {
        return footer;
    }
}
