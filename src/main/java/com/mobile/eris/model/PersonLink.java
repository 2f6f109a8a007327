/*
 * Holds one link tied to a person by personId, with its type, description, two further link
 * strings and a flag for showing it on the profile. Only id and link can be read back through
 * getters; the other fields are write-only through this class.
 */
package com.mobile.eris.model;

import java.io.Serializable;
import java.sql.Timestamp;

public class PersonLink extends BaseModel implements Serializable {
    Long id;
    String link;
    Long personId;
    String description;
    String linkType;
    String realFlvLink;
    String realImageLink;
    /**
     * showOnProfile is a primitive boolean, so it is false until set.
     */
    boolean showOnProfile;
    Timestamp crDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    public void setRealFlvLink(String realFlvLink) {
        this.realFlvLink = realFlvLink;
    }

    public void setRealImageLink(String realImageLink) {
        this.realImageLink = realImageLink;
    }

    public void setShowOnProfile(boolean showOnProfile) {
        this.showOnProfile = showOnProfile;
    }

    public void setCrDate(Timestamp crDate) {
        this.crDate = crDate;
    }
}
