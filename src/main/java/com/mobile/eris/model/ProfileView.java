/*
 * Links a Person with a creation time, an id, two person ids, a status and a rating value. Only
 * person, crDate and id can be read back; the other four fields are write-only through this class.
 * person is a full object stored apart from the two ids, and nothing here checks that its id
 * matches either of them.
 */
package com.mobile.eris.model;

import java.io.Serializable;
import java.sql.Timestamp;

public class ProfileView extends BaseModel implements Serializable {
    Person person;
    Timestamp crDate;
    Long id;
    Long firstPersonId;
    Long secondPersonId;
    Integer status;
    Integer ratingValue;

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public Timestamp getCrDate() {
        return crDate;
    }

    public void setCrDate(Timestamp crDate) {
        this.crDate = crDate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setFirstPersonId(Long firstPersonId) {
        this.firstPersonId = firstPersonId;
    }

    public void setSecondPersonId(Long secondPersonId) {
        this.secondPersonId = secondPersonId;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setRatingValue(Integer ratingValue) {
        this.ratingValue = ratingValue;
    }
}
