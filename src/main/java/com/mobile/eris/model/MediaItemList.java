/*
 * Wraps a list of MediaItem2 for serialization; items is null until setItems runs, and the int
 * constructor ignores its argument.
 */
package com.mobile.eris.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MediaItemList extends BaseModel implements Serializable {
    ArrayList<MediaItem2> items;

    public MediaItemList() {
    }

    public MediaItemList(int marker) {
    }

    public ArrayList<MediaItem2> getItems() {
        return items;
    }

    public void setItems(ArrayList<MediaItem2> items) {
        this.items = items;
    }
}
