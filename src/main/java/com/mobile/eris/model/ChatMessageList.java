/*
 * Keeps a raw list of chat items, which can be read and replaced, and the Timestamp of their last
 * update, which setUpdatedAt stores without a copy.
 */
package com.mobile.eris.model;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;

public class ChatMessageList extends BaseModel implements Serializable {
    ArrayList items;
    Timestamp updatedAt;

    public ChatMessageList() {
    }

    public ChatMessageList(int marker) {
    }

    public ArrayList getItems() {
        return items;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    public void setUpdatedAt(Timestamp updatedAt) {
        this.updatedAt = updatedAt;
    }
}
