/*
 * Holds one media entry as a serializable model: a Long id, date and expiration, two char codes
 * and an answer key. The char fields are primitives, so getType() returns the zero char until
 * setType runs.
 */
package com.mobile.eris.model;

import java.io.Serializable;

public class MediaItem2 extends BaseModel implements Serializable {
    Long id;
    Long date;
    char mediaType;
    Long expiration;
    char type;
    String answerKey;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public char getMediaType() {
        return mediaType;
    }

    public Long getExpiration() {
        return expiration;
    }

    public char getType() {
        return type;
    }

    public void setType(char type) {
        this.type = type;
    }

    public String getAnswerKey() {
        return answerKey;
    }
}
