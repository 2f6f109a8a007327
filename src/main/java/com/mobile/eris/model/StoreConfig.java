/*
 * Holds one store type code; it has no setter here, so a new instance reports 0.
 */
package com.mobile.eris.model;

import java.io.Serializable;

public class StoreConfig extends BaseModel implements Serializable {
    int storeType;

    public int getStoreType() {
        return storeType;
    }
}
