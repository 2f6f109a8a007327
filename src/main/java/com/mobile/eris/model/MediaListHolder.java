/*
 * Wraps a list of untyped items for serialization; getItems returns null until setItems runs, and
 * the int constructor ignores its argument.
 */
package com.mobile.eris.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MediaListHolder extends BaseModel implements Serializable {
    ArrayList<Object> items;

    public MediaListHolder() {
    }

    public MediaListHolder(int marker) {
    }

    public ArrayList<Object> getItems() {
        return items;
    }

    public void setItems(ArrayList<Object> items) {
        this.items = items;
    }
}
