/*
 * A serializable contact reduced to a read-only profile id.
 */
package com.mobile.eris.model;

import java.io.Serializable;

public class Contact extends BaseModel implements Serializable {
    Long profileId;

    public Long getProfileId() {
        return profileId;
    }
}
