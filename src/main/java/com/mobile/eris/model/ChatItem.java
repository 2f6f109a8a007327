package com.mobile.eris.model;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * One conversation in the cached chat list: its newest record, an unread count (10000 and above marks a pinned
 * chat) and when it last changed. The list is sorted by the update time (sort key) and by the count (rank key).
 */
public class ChatItem extends BaseModel implements Serializable {
    ChatRecord record;
    Integer count;
    Timestamp updatedAt;

    public ChatItem() {
    }

    public ChatItem(int marker) {
    }

    public ChatRecord getRecord() {
        return record;
    }

    public void setRecord(ChatRecord record) {
        this.record = record;
    }

    public ChatRecord getLastMessage() {
        return record;
    }

    public ChatRecord getMessage() {
        return record;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Integer getRankKey() {
        return count;
    }

    public void setUpdatedAt(Timestamp updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Timestamp getUpdatedTime() {
        return updatedAt;
    }

    public Timestamp getSortKey() {
        return updatedAt;
    }
}
