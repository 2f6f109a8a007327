package com.mobile.eris.model;

import java.io.Serializable;

/**
 * The profile that the server settings name (AppConfig.getProfile); its id is also read as userId.
 */
public class ProfileSettings extends BaseModel implements Serializable {
    Long id;

    public Long getId() {
        return id;
    }

    public Long getUserId() {
        return id;
    }
}
