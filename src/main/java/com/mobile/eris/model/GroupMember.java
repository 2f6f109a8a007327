/*
 * A serializable membership of one profile in a group, holding the member both as a Person and as
 * a Booking, along with a loggedPersonId value and two timestamps.
 */
package com.mobile.eris.model;

import java.io.Serializable;
import java.sql.Timestamp;

public class GroupMember extends BaseModel implements Serializable {
    Person person;
    Long loggedPersonId;
    Booking user;
    /**
     * date and crDate are separate fields: date has only a getter, crDate has a getter and setter,
     * and neither is derived from the other.
     */
    Timestamp date;
    Long id;
    Long profileId;
    Long groupId;
    Timestamp crDate;

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public Long getLoggedPersonId() {
        return loggedPersonId;
    }

    /** The member's profile id, as the new code names it. */
    public Long getUserId() {
        // Reads the same field as getProfileId, so setProfileId changes both results.
        return profileId;
    }

    public Booking getUser() {
        return user;
    }

    public void setUser(Booking user) {
        this.user = user;
    }

    public Timestamp getDate() {
        return date;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getProfileId() {
        return profileId;
    }

    public void setProfileId(Long profileId) {
        this.profileId = profileId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Timestamp getCrDate() {
        return crDate;
    }

    public void setCrDate(Timestamp crDate) {
        this.crDate = crDate;
    }
}
