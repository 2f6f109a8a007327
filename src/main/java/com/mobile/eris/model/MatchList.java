package com.mobile.eris.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MatchList extends BaseModel implements Serializable {
    List entries;
    ArrayList items;

    public MatchList() {
    }

    public MatchList(int marker) {
    }

    public List getEntries() {
        return entries;
    }

    public ArrayList getItems() {
        return items;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }
}
