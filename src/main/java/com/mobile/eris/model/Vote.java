/*
 * Records one vote from one profile to another: the two profile ids, its type, type id and value,
 * when it was made, and an attached Person; only the Person and the date can be read back here.
 */
package com.mobile.eris.model;

import java.io.Serializable;
import java.sql.Timestamp;

public class Vote extends BaseModel implements Serializable {
    Person person;
    Timestamp crDate;
    Long id;
    Long fromProfileId;
    Long toProfileId;
    /**
     * type is a String kept beside the numeric typeId; nothing here ties one to the other.
     */
    String type;
    /**
     * The value is stored as text, whatever it represents.
     */
    String value;
    Long typeId;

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

    public void setValue(String value) {
        this.value = value;
    }

    public void setTypeId(Long typeId) {
        this.typeId = typeId;
    }
}
