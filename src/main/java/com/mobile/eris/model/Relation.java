package com.mobile.eris.model;

import java.io.Serializable;

/**
 * The OLD name of the relation state between the user and another profile (Body): blockedMe is Body's blockedByOther,
 * iBlocked its blocking, msg its restriction message.
 */
public class Relation extends Body implements Serializable {
    public boolean isBlockedMe() {
        return blockedByOther;
    }

    public void setBlockedMe(boolean blockedMe) {
        this.blockedByOther = blockedMe;
    }

    public boolean isiBlocked() {
        return blocking;
    }

    public void setiBlocked(boolean iBlocked) {
        this.blocking = iBlocked;
    }

    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    public String getMsg() {
        return restrictionMessage;
    }

    public void setMsg(String msg) {
        this.restrictionMessage = msg;
    }
}
