// Stand-in for the Giphy SDK's media item (see GPHApiClient).
package com.giphy.sdk.core.models;

import com.giphy.sdk.core.models.enums.MediaType;

/**
 * Holds the id, title, kind and renditions fixed at construction; only the tags can change later.
 */
public class Media {
    private final String id;
    private final String title;
    private final MediaType type;
    private final Images images;
    private java.util.List<String> tags;

    public Media(String id, String title, MediaType type, Images images) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.images = images;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public MediaType getType() {
        return type;
    }

    public Images getImages() {
        return images;
    }

    /** The media's tags (null when it has none). */
    public java.util.List<String> getTags() {
        return tags;
    }

    public void setTags(java.util.List<String> tags) {
        this.tags = tags;
    }
}
