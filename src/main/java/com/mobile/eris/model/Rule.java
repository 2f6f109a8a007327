/*
 * Gson-mapped entry with an index, key, value, path and required flag; getLabel returns path under
 * another name.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Rule extends BaseModel implements Serializable {

    @SerializedName("a1")
    int index;

    @SerializedName("a2")
    String key;

    @SerializedName("a3")
    String value;

    @SerializedName("a4")
    String path;

    @SerializedName("a5")
    boolean required;

    public Rule() {}

    public Rule(int i) {}

    public final int getIndex() {
        return this.index;
    }

    public final void setIndex(int i) {
        this.index = i;
    }

    public final boolean getRequired() {
        return this.required;
    }

    public final void setRequired(boolean required) {
        this.required = required;
    }

    public final String getKey() {
        return this.key;
    }

    public final void setKey(String str) {
        this.key = str;
    }

    public final String getValue() {
        return this.value;
    }

    public final void setValue(String str) {
        this.value = str;
    }

    public final void setPath(String str) {
        this.path = str;
    }

    public final String getPath() {
        return this.path;
    }

    boolean selected;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getLabel() {
        return path;
    }
}
