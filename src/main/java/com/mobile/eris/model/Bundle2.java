/*
 * Gson-mapped page of UserInfo items with a count and a Device header; the count is stored on its
 * own, so nothing here keeps it equal to items.length.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Bundle2 extends BaseModel implements Serializable {

    @SerializedName("a1")
    int count;

    @SerializedName("a2")
    UserInfo[] items;

    @SerializedName("a3")
    Device header;

    public Bundle2() {}

    public Bundle2(int i) {}

    public final Device getHeader() {
        return this.header;
    }

    public final UserInfo[] getItems() {
        return this.items;
    }

    public final int getCount() {
        return this.count;
    }

    public final void setHeader(Device device) {
        this.header = device;
    }

    public final void setItems(UserInfo[] items) {
        this.items = items;
    }

    public final void setCount(int i) {
        this.count = i;
    }
}
