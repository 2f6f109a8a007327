/*
 * Pairs an emoji and a numeric type with the LiveMessage that sent it and the View showing it.
 */
package com.mobile.eris.model;

import android.view.View;

import java.io.Serializable;

public class Reaction extends BaseModel implements Serializable {
    LiveMessage sender;
    String emoji;
    /**
     * transient, so Java serialization skips it and a deserialized Reaction has a null view.
     */
    transient View view;
    Integer type;

    public Reaction() {
    }

    /**
     * Same as the no-arg constructor: marker is ignored.
     */
    public Reaction(int marker) {
    }

    public LiveMessage getSender() {
        return sender;
    }

    public void setSender(LiveMessage sender) {
        this.sender = sender;
    }

    public void setEmoji(String emoji) {
        this.emoji = emoji;
    }

    public void setView(View view) {
        this.view = view;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
