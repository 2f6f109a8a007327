/*
 * Holds a key, title and name mapped from JSON keys a1 to a3. The key has only a setter here,
 * while title and name can be both set and read.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NamedEntry extends BaseModel implements Serializable {
    @SerializedName("a1")String key;
    @SerializedName("a2")String title;
    @SerializedName("a3")String name;

    public NamedEntry() {}

    public NamedEntry(int i) {}

    public final void setKey(String str) {
        this.key = str;
    }

    public final void setName(String str) {
        this.name = str;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String str) {
        this.title = str;
    }

    public final String getName() {
        return this.name;
    }
}
