/*
 * Holds one kind of abuse a user can report, as a code and a label. The two alternate setters also
 * copy their value into code and label. So getCode, getLabel and toString show it whichever setter
 * fills the object.
 */
package com.mobile.eris.model;

import java.io.Serializable;

public class AbuseType extends BaseModel implements Serializable {
    Long id;
    String description;
    String code;
    String label;
    String abuseType;
    String abuseDescription;

    public AbuseType() {
    }

    /**
     * The argument is ignored; the object starts empty, like the no-argument one.
     */
    public AbuseType(int marker) {
    }

    public Long getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setAbuseType(String abuseType) {
        this.abuseType = abuseType;
        this.code = abuseType;
    }

    public void setAbuseDescription(String abuseDescription) {
        this.abuseDescription = abuseDescription;
        this.label = abuseDescription;
    }

    /** The description, which the report dialog's spinner shows (as the OLD AbuseReason). */
    @Override
    public String toString() {
        // null when neither setLabel nor setAbuseDescription has run.
        return this.label;
    }
}
