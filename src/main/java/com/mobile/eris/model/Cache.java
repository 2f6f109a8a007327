/*
 * Holds a fullscreen action count and a rewarded flag, both written through setters.
 */
package com.mobile.eris.model;

import java.io.Serializable;

public class Cache extends BaseModel implements Serializable {
    Integer fullscreenActionCount;
    boolean rewarded;

    public Cache() {
    }

    /**
     * The int argument is ignored, so fields start at null and false, as with the no-argument
     * constructor.
     */
    public Cache(int marker) {
    }

    public void setFullscreenActionCount(Integer fullscreenActionCount) {
        this.fullscreenActionCount = fullscreenActionCount;
    }

    public void setRewarded(boolean rewarded) {
        this.rewarded = rewarded;
    }
}
