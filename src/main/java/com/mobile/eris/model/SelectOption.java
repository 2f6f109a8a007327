package com.mobile.eris.model;

import java.io.Serializable;

/**
 * The OLD name of an option (Rule) of the server's lookup lists: key2 is the Rule's path, position its index.
 */
public class SelectOption extends Rule implements Serializable {
    public boolean isSelected() {
        return selected;
    }

    public String getKey2() {
        return path;
    }

    public void setKey2(String key2) {
        this.path = key2;
    }

    public Integer getPosition() {
        return index;
    }

    public void setPosition(Integer position) {
        this.index = position == null ? 0 : position;
    }
}
