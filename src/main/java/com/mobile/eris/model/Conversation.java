package com.mobile.eris.model;

import java.io.Serializable;

/**
 * A cached conversation: its summary is the last message together with the other party's profile.
 */
public class Conversation extends BaseModel implements Serializable {
    ChatMessage summary;

    public ChatMessage getSummary() {
        return summary;
    }

    public void setSummary(ChatMessage summary) {
        this.summary = summary;
    }
}
