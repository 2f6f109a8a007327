/*
 * Bundles a broadcast's stream settings (a Device), a protocol number, broadcastable groups and a
 * password hash; each setter replaces one field without validation.
 */
package com.mobile.eris.model;

import java.io.Serializable;

public class BroadcastInfo extends BaseModel implements Serializable {
    Device streamSettings;
    Integer protocol;
    String broadcastableGroups;
    /**
     * Stored and returned unchanged; this class computes no hash itself.
     */
    String passwordHash;

    public void setStreamSettings(Device streamSettings) { this.streamSettings = streamSettings; }
    public void setProtocol(Integer protocol) { this.protocol = protocol; }
    public void setBroadcastableGroups(String groups) { this.broadcastableGroups = groups; }
    public void setPasswordHash(String passwordHash) { this.passwordHash = passwordHash; }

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
