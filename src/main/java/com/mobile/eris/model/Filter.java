/*
 * A serializable filter option with a title, type, value, name and an optional coin price; every
 * field has a plain getter and setter, with no checks or derived values.
 */
package com.mobile.eris.model;

import java.io.Serializable;

public class Filter extends BaseModel implements Serializable {
    String title;
    String type;
    String value;
    /**
     * Nullable, so a filter whose price was never set returns null from getCoins rather than zero.
     */
    Integer coins;
    String name;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Integer getCoins() {
        return coins;
    }

    public void setCoins(Integer coins) {
        this.coins = coins;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
