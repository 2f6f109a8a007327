/*
 * Holds one choice for a list: a label, a value of any type (it is an Object), and a description;
 * only the label can be read back here.
 */
package com.mobile.eris.model;

import java.io.Serializable;

public class SelectItem extends BaseModel implements Serializable {
    String label;
    Object value;
    String description;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
