/*
 * A serializable holder for a raw, untyped ArrayList, returned by reference without a copy.
 */
package com.mobile.eris.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ConversationList extends BaseModel implements Serializable {
    ArrayList items;

    public ArrayList getItems() {
        return items;
    }
}
