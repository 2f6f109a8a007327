/*
 * Chat message model that Gson maps to JSON using the short @SerializedName keys. It carries ids,
 * text, timestamps, counts, link fields and an optional parent record. Most setters raise the
 * dirty flag, which starts true and is cleared only by markClean, so callers can tell whether
 * fields changed since the last sync. setStatus, setDeleted, setProfile, setDate, setChecked and
 * setSubType change fields without touching the flag. Several extra getters return existing fields
 * under other names.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * <p>
 *  聊天消息
 * </p>
 *
 */
public class ChatRecord extends BaseModel implements Serializable
{
    @SerializedName("a1")
    Long chatId;
    
    @SerializedName("a2")
    Long senderId;
    
    @SerializedName("a3")
    Long receiverId;
    
    @SerializedName("a4")
    String content;
    
    @SerializedName("a5")
    String title;
    
    /**
     * Stored as a Booking; getStatus, getSender and getProfile all return this same object.
     */
    @SerializedName("a6")
    Booking status;
    
    @SerializedName("a7")
    boolean read;
    
    @SerializedName("a8")
    Timestamp createTime;
    
    @SerializedName("a9")
    Timestamp updateTime;
    
    /**
     * Defaults to 0, but a payload can still set it to null; the getters turn null back into 0.
     */
    @SerializedName("a10")
    Long unreadCount = 0L;
    
    @SerializedName("a11")
    Long totalCount = 0L;
    
    @SerializedName("a12")
    String type;
    
    @SerializedName("a13")
    Long extraId;
    
    @SerializedName("a14")
    String extraName;
    
    @SerializedName("a15")
    String extraUrl;
    
    @SerializedName("a16")
    int pageIndex = 0;
    
    @SerializedName("a17")
    boolean deleted;
    
    /**
     * Holds another ChatRecord of the same type, so records can nest.
     */
    @JsonExpand
    @SerializedName("a18")
    ChatRecord parent;
    
    /**
     * Starts true, so a newly built record counts as changed until markClean runs.
     */
    @SerializedName("a19")
    boolean dirty = true;

    /**
     * Unlike most setters here, this one leaves dirty unchanged.
     */
    public final void setStatus(Booking status)
    {
        this.status = status;
    }
    
    public final void setTotalCount(Long totalCount)
    {
        this.dirty = true;
        this.totalCount = totalCount;
    }
    
    public final void setUpdateTime(Timestamp updateTime)
    {
        this.dirty = true;
        this.updateTime = updateTime;
    }
    
    /**
     * The only method that clears dirty; any tracked setter called afterwards raises it again.
     */
    public final void markClean()
    {
        this.dirty = false;
    }
    
    public final void setParent(ChatRecord parent)
    {
        this.dirty = true;
        this.parent = parent;
    }
    
    public final void setType(String type)
    {
        this.dirty = true;
        this.type = type;
    }
    
    public final void setExtraUrl(String extraUrl)
    {
        this.dirty = true;
        this.extraUrl = extraUrl;
    }
    
    public final void setTitle(String title)
    {
        this.dirty = true;
        this.title = title;
    }
    
    public final void setReceiverId(Long receiverId)
    {
        this.dirty = true;
        this.receiverId = receiverId;
    }
    
    public final void setPageIndex(int pageIndex)
    {
        this.dirty = true;
        this.pageIndex = pageIndex;
    }
    
    public final void setExtraName(String extraName)
    {
        this.dirty = true;
        this.extraName = extraName;
    }
    
    public final void setUnreadCount(Long unreadCount)
    {
        this.dirty = true;
        this.unreadCount = unreadCount;
    }

    public final String getContent()
    {
        return content;
    }

    public final Timestamp getCreateTime()
    {
        return createTime;
    }

    public final Long getSenderId()
    {
        return senderId;
    }

    public final Long getChatId()
    {
        return chatId;
    }

    public final Long getExtraId()
    {
        return extraId;
    }

    public final Booking getStatus()
    {
        return status;
    }

    /**
     * Replaces a null count with 0 and stores it, so callers never get null. This write does not
     * mark the record dirty.
     */
    public final Long getTotalCount()
    {
        if (totalCount == null) {
            totalCount = 0L;
        }
        return totalCount;
    }

    public final Timestamp getUpdateTime()
    {
        return updateTime;
    }

    public final ChatRecord getParent()
    {
        return parent;
    }

    public final String getType()
    {
        return type;
    }

    public final String getExtraUrl()
    {
        return extraUrl;
    }

    public final String getTitle()
    {
        return title;
    }

    public final Long getReceiverId()
    {
        return receiverId;
    }

    public final int getPageIndex()
    {
        return pageIndex;
    }

    public final String getExtraName()
    {
        return extraName;
    }
    
    /**
     * Same null-to-0 rule as getTotalCount.
     */
    public final Long getUnreadCount()
    {
        if (unreadCount == null) {
            unreadCount = 0L;
        }
        return unreadCount;
    }
    
    public final boolean isDeleted()
    {
        return deleted;
    }

    /**
     * Leaves dirty unchanged, so marking a record deleted does not on its own flag it as changed.
     */
    public final void setDeleted(boolean deleted)
    {
        this.deleted = deleted;
    }

    public final void setContent(String content)
    {
        this.dirty = true;
        this.content = content;
    }

    public final void setCreateTime(Timestamp createTime)
    {
        this.dirty = true;
        this.createTime = createTime;
    }

    public final void setSenderId(Long senderId)
    {
        this.dirty = true;
        this.senderId = senderId;
    }

    public final void setChatId(Long id)
    {
        this.dirty = true;
        this.chatId = id;
    }

    public final boolean isDirty()
    {
        return dirty;
    }

    public final void setRead(boolean read)
    {
        this.dirty = true;
        this.read = read;
    }
    
    public final boolean isRead()
    {
        return this.read;
    }
    
    public final void setExtraId(Long extraId)
    {
        this.dirty = true;
        this.extraId = extraId;
    }

    boolean checked;
    String subType;

    public Booking getSender() {
        return status;
    }

    public Booking getProfile() {
        return status;
    }

    public void setProfile(Booking status) {
        this.status = status;
    }

    /**
     * getId, getMessageId and getRecordId all return chatId.
     */
    public Long getId() {
        return chatId;
    }

    public Long getMessageId() {
        return chatId;
    }

    public Long getRecordId() {
        return chatId;
    }

    public Long getFromProfileId() {
        return senderId;
    }

    public Long getToProfileId() {
        return receiverId;
    }

    public String getText() {
        return content;
    }

    /**
     * Writes createTime just as setCreateTime does, but does not raise dirty.
     */
    public void setDate(Timestamp createTime) {
        this.createTime = createTime;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }
}
