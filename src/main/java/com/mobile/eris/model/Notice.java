/*
 * Describes one notice with an id, a target id, a title, a body and publish and expire times,
 * which Gson maps to keys a1 to a6. Only the title and body can be read back through methods; the
 * other fields are set here and read through serialization or by code in the same package.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.sql.Timestamp;

public class Notice extends BaseModel implements Serializable {

    @SerializedName("a1")
    Long noticeId;

    @SerializedName("a2")
    Long targetId;

    @SerializedName("a3")
    String title;

    @SerializedName("a4")
    String body;

    @SerializedName("a5")
    Timestamp publishTime;
    @SerializedName("a6")
    Timestamp expireTime;

    public Notice() {
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getBody() {
        return this.body;
    }

    public final void setPublishTime(Timestamp publishTime) {
        this.publishTime = publishTime;
    }

    public final void setNoticeId(Long noticeId) {
        this.noticeId = noticeId;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setTargetId(Long targetId) {
        this.targetId = targetId;
    }

    public final void setExpireTime(Timestamp expireTime) {
        this.expireTime = expireTime;
    }

    public final void setBody(String body) {
        this.body = body;
    }

    /**
     * The int argument is ignored, and every field stays null, as after the no-argument
     * constructor.
     */
    public Notice(int marker) {
    }
}
