/*
 * Gson-mapped name with a string-to-string map; getUrl and getHeaders return the same two fields
 * as getName and getParams under other names.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

public class Params extends BaseModel implements Serializable {

    @SerializedName("a1")
    String name;

    @SerializedName("a2")
    Map<String, String> params;

    public Params() {}

    public Params(int i) {}

    public final Map getParams() {
        return this.params;
    }

    public final String getName() {
        return this.name;
    }

    /**
     * Accepts only a TreeMap, so a map set through here iterates its keys in sorted order.
     */
    public final void setParams(TreeMap treeMap) {
        this.params = treeMap;
    }

    public final void setName(String str) {
        this.name = str;
    }

    public String getUrl() {
        return name;
    }

    public Map<String, String> getHeaders() {
        return params;
    }
}
