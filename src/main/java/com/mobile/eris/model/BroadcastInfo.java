package com.mobile.eris.model;

import java.io.Serializable;

public class BroadcastInfo extends BaseModel implements Serializable {
    Device streamSettings;
    Integer protocol;
    String broadcastableGroups;
    String passwordHash;

    public Device getStreamSettings() {
        return streamSettings;
    }

    public Integer getProtocol() {
        return protocol;
    }

    public String getBroadcastableGroups() {
        return broadcastableGroups;
    }

    public String getPasswordHash() {
        return passwordHash;
    }
}
