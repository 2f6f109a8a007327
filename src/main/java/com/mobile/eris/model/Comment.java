/*
 * A serializable comment from one profile to another, carrying the author as a Person, the
 * creation time, the text and a status; type and typeId are set here but never read back.
 */
package com.mobile.eris.model;

import java.io.Serializable;
import java.sql.Timestamp;

public class Comment extends BaseModel implements Serializable {
    /**
     * person and fromProfileId are independent: setPerson leaves fromProfileId as it was, and
     * setFromProfileId leaves person as it was.
     */
    Person person;
    Timestamp crDate;
    String message;
    Long id;
    Long fromProfileId;
    Long toProfileId;
    String type;
    Long typeId;
    String status;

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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setFromProfileId(Long fromProfileId) {
        this.fromProfileId = fromProfileId;
    }

    public void setToProfileId(Long toProfileId) {
        this.toProfileId = toProfileId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypeId(Long typeId) {
        this.typeId = typeId;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
