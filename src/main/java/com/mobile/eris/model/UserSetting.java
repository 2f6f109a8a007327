/*
 * Holds one named setting of one person: a parameter with a text value, plus its created and
 * updated times; every field can only be written here.
 */
package com.mobile.eris.model;

import java.io.Serializable;
import java.sql.Timestamp;

public class UserSetting extends BaseModel implements Serializable {
    Long id;
    Long personId;
    String parameter;
    /**
     * The value is always a String, so a number or flag has to be turned into text before
     * setValue.
     */
    String value;
    Timestamp crDate;
    Timestamp updDate;

    public void setId(Long id) {
        this.id = id;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setCrDate(Timestamp crDate) {
        this.crDate = crDate;
    }

    public void setUpdDate(Timestamp updDate) {
        this.updDate = updDate;
    }
}
