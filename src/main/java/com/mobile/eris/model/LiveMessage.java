/*
 * A serializable live message with an id, a sender profile id and an untyped list of reactions;
 * only the reactions can be replaced.
 */
package com.mobile.eris.model;

import java.io.Serializable;
import java.util.ArrayList;

public class LiveMessage extends BaseModel implements Serializable {
    Long id;
    /**
     * Holds plain Objects, so each reader must cast the entries itself.
     */
    ArrayList<Object> reactions;
    Long profileId;

    public Long getId() {
        return id;
    }

    public ArrayList<Object> getReactions() {
        return reactions;
    }

    public void setReactions(ArrayList<Object> reactions) {
        this.reactions = reactions;
    }

    public Long getProfileId() {
        return profileId;
    }
}
