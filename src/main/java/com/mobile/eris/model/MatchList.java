package com.mobile.eris.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MatchList extends BaseModel implements Serializable {
    /** The matches, newest first (DataCacheManager.addMatch), read also as entries; typed so that the cached list comes back as MatchEntry. */
    ArrayList<MatchEntry> items;

    public MatchList() {
    }

    public MatchList(int marker) {
    }

    public List getEntries() {
        return items;
    }

    public ArrayList getItems() {
        return items;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }
}
