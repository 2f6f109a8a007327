package com.mobile.eris.model;

import java.io.Serializable;

/**
 * The live room that a broadcast's chat translator works in: its host and the broadcaster's profile.
 */
public class RoomInfo extends BaseModel implements Serializable {
    RoomHost host;
    Booking profile;

    public RoomInfo() {
    }

    public RoomInfo(int marker) {
    }

    public RoomHost getHost() {
        return host;
    }

    public void setHost(RoomHost host) {
        this.host = host;
    }

    public void setProfile(Booking profile) {
        this.profile = profile;
    }
}
