/*
 * A serializable selectable item described by several strings and an active flag; every string
 * except code can be changed through a setter, while code has only a getter.
 */
package com.mobile.eris.model;

import java.io.Serializable;

public class FriendItem extends BaseModel implements Serializable {
    String code;
    String type;
    String field;
    String name;
    String caption;
    /**
     * Starts false, so a new item is inactive until setActive(true) is called.
     */
    boolean active;

    public FriendItem() {
    }

    /**
     * The int argument is ignored; the object matches one made with the no-argument constructor.
     */
    public FriendItem(int marker) {
    }

    public String getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
