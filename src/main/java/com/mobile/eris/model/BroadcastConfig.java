/*
 * Holds stream settings with defaults that apply until a setter overwrites them; enabled starts
 * false.
 */
package com.mobile.eris.model;

import java.io.Serializable;

public class BroadcastConfig extends BaseModel implements Serializable {
    boolean enabled;
    /**
     * The defaults are boxed, so a setter may store null and the matching getter then returns
     * null.
     */
    Integer maxVideoBitRate = 1228800;
    Integer cameraHeight = 720;
    /**
     * Width defaults to -1 while both heights default to 720; the class gives -1 no special
     * handling.
     */
    Integer camoutWidth = -1;
    Integer camoutHeight = 720;

    public Integer getMaxVideoBitRate() {
        return maxVideoBitRate;
    }

    public void setMaxVideoBitRate(Integer maxVideoBitRate) {
        this.maxVideoBitRate = maxVideoBitRate;
    }

    public Integer getCameraHeight() {
        return cameraHeight;
    }

    public void setCameraHeight(Integer cameraHeight) {
        this.cameraHeight = cameraHeight;
    }

    public Integer getCamoutHeight() {
        return camoutHeight;
    }

    public void setCamoutHeight(Integer camoutHeight) {
        this.camoutHeight = camoutHeight;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Integer getCamoutWidth() {
        return camoutWidth;
    }

    public void setCamoutWidth(Integer camoutWidth) {
        this.camoutWidth = camoutWidth;
    }
}
