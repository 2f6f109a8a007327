package com.mobile.eris.model;

import java.io.File;
import java.io.Serializable;

/**
 * The audio or video clip that a live chat message carries: its server id and type, where it is kept on this device,
 * and its playback state ("playing"/"paused"). A clip recorded here and not yet uploaded is local only.
 */
public class ChatMedia extends BaseModel implements Serializable {
    Long mediaId;
    String type;
    String mediaType;
    String extension;
    String url;
    Integer duration;
    String state;
    String token;
    File file;
    File thumbnailFile;
    boolean localOnly;

    public Long getMediaId() {
        return mediaId;
    }

    public String getType() {
        return type;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getExtension() {
        return extension;
    }

    public String getUrl() {
        return url;
    }

    public Integer getDuration() {
        return duration;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public File getFile() {
        return file;
    }

    public void setLocalFile(File file) {
        this.file = file;
    }

    public File getThumbnailFile() {
        return thumbnailFile;
    }

    public boolean isLocalOnly() {
        return localOnly;
    }

    public void setLocalOnly(boolean localOnly) {
        this.localOnly = localOnly;
    }

    // ---- set by the live chat (BroadcastPanel.sendMessageWithFile) for a clip that arrived in a message ----
    public void setMediaId(Long mediaId) { this.mediaId = mediaId; }
    public void setMediaType(String mediaType) { this.mediaType = mediaType; }
    public void setDuration(Integer duration) { this.duration = duration; }
    public void setThumbnailFile(File thumbnailFile) { this.thumbnailFile = thumbnailFile; }

    public boolean isDownloaded() {
        return file != null;
    }
}
