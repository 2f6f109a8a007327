package com.mobile.eris.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MediaItemList extends BaseModel implements Serializable {
    ArrayList items;

    public MediaItemList() {
    }

    public MediaItemList(int marker) {
    }

    public ArrayList getItems() {
        return items;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }
}
