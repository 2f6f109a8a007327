/*
 * Describes one profile photo: its id and file id, path and url, rating, source, type, role,
 * status, two tags and a sort key. role, sortKey and url can be read but not set through this
 * class, while the two tags can be set but not read.
 */
package com.mobile.eris.model;

import java.io.Serializable;

public class ProfilePhoto extends BaseModel implements Serializable {
    Long id;
    String primaryTag;
    String secondaryTag;
    String path;
    String rating;
    String source;
    String type;
    String role;
    String sortKey;
    /**
     * fileId is kept apart from id; getPhotoId returns id, not fileId.
     */
    Long fileId;
    String url;
    String status;

    public ProfilePhoto() {
    }

    /**
     * Does the same as the no-arg constructor: marker is ignored and every field stays null.
     */
    public ProfilePhoto(int marker) {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPrimaryTag(String primaryTag) {
        this.primaryTag = primaryTag;
    }

    public void setSecondaryTag(String secondaryTag) {
        this.secondaryTag = secondaryTag;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRole() {
        return role;
    }

    public String getSortKey() {
        return sortKey;
    }

    public Long getFileId() {
        return fileId;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }

    public String getUrl() {
        return url;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Alias of getId; both return the id field.
     */
    public Long getPhotoId() {
        return id;
    }
}
