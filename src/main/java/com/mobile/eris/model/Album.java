package com.mobile.eris.model;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * One row of a relation list (followers, following, friends): the related profile and when the relation began.
 * Callers read the profile under several names (profile, person, user, booking, owner); all of them return the one profile.
 */
public class Album extends BaseModel implements Serializable {
    Long id;
    Long albumId;
    Long profileId;
    Booking profile;
    Timestamp timestamp;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** The relation row's id (the other person's), which the parser sets as id. */
    public Long getAlbumId() {
        return id;
    }

    public Long getProfileId() {
        return profileId;
    }

    public void setProfileId(Long profileId) {
        this.profileId = profileId;
    }

    public Booking getProfile() {
        return profile;
    }

    public void setProfile(Booking profile) {
        this.profile = profile;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    public Booking getPerson() {
        return profile;
    }

    public Booking getUser() {
        return profile;
    }

    public Booking getBooking() {
        return profile;
    }

    public Booking getOwner() {
        return profile;
    }
}
