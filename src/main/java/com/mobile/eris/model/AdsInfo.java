/*
 * Holds one ad placement's settings: the screen it belongs to, its ad unit id, size and type, and
 * whether it is active. The active flag is only written; no method of this class reads it.
 */
package com.mobile.eris.model;

import java.io.Serializable;

public class AdsInfo extends BaseModel implements Serializable {
    String screenId;
    String adUnitId;
    String size;
    String type;
    boolean active;

    public String getScreenId() {
        return screenId;
    }

    public void setScreenId(String screenId) {
        this.screenId = screenId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
