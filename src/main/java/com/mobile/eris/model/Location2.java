/*
 * Gson-mapped named position given as row and column; both start at 0, so a config without a1 or
 * a2 reads as row 0, column 0.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Location2 extends BaseModel implements Serializable {

    @SerializedName("a1")
    int row = 0;

    @SerializedName("a2")
    int column = 0;

    @SerializedName("a3")
    String name;

    public final String getName() {
        return this.name;
    }

    public final int getColumn() {
        return this.column;
    }

    public final int getRow() {
        return this.row;
    }

    public final void setName(String str) {
        this.name = str;
    }

    public final void setColumn(int i) {
        this.column = i;
    }

    public final void setRow(int i) {
        this.row = i;
    }
}
