/*
 * Holds two independent call lists: items, which is declared for CallEntry but passed in and out
 * as a raw ArrayList, and entries, which is exposed only through a getter.
 */
package com.mobile.eris.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CallList extends BaseModel implements Serializable {
    ArrayList<CallEntry> items;
    List entries;

    public CallList() {
    }

    public CallList(int marker) {
    }

    public ArrayList getItems() {
        return items;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    public List getEntries() {
        return entries;
    }
}
