package com.mobile.eris.model;

import java.io.Serializable;

/**
 * The few account values that loading one of the user's own photos needs: whose photo, and which one.
 */
public class User extends BaseModel implements Serializable {
    Long id;
    String userName;
    String gender;
    Long photoId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Long getPhotoId() {
        return photoId;
    }

    public void setPhotoId(Long photoId) {
        this.photoId = photoId;
    }
}
