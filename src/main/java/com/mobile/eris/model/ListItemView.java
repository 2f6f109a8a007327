/*
 * Holds a list row's label, a ChatMessage2 listener, an Android View and an index, each stored and
 * returned by reference through simple accessors. The label can be set but has no getter here.
 */
package com.mobile.eris.model;

import android.view.View;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ListItemView extends BaseModel implements Serializable {
    @SerializedName("a1") String label;
    @SerializedName("a2") ChatMessage2 listener;
    @SerializedName("a3") View view;
    @SerializedName("a4") int index;

    public ListItemView() {}

    public ListItemView(int i) {}

    public final ChatMessage2 getListener() {
        return this.listener;
    }

    public final int getIndex() {
        return this.index;
    }

    public final View getView() {
        return this.view;
    }

    public final void setListener(ChatMessage2 messageContent) {
        this.listener = messageContent;
    }

    public final void setLabel(String str) {
        this.label = str;
    }

    public final void setIndex(int i) {
        this.index = i;
    }

    public final void setView(View view2) {
        this.view = view2;
    }
}
