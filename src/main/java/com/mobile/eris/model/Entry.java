/*
 * A serializable key with an on/off flag; enabled is false until setEnabled(true), and an unset
 * key stays null.
 */
package com.mobile.eris.model;

import java.io.Serializable;

public class Entry extends BaseModel implements Serializable {
    String key;
    boolean enabled;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
