package com.mobile.eris.model;

import java.io.Serializable;
import java.sql.Timestamp;

public class Invitation extends BaseModel implements Serializable {
    Timestamp date;
    Booking sender;
    Participant booking;
    Long senderId;
    Long groupId;
    String message;
    String type;

    public Timestamp getDate() {
        return date;
    }

    public Booking getSender() {
        return sender;
    }

    public Participant getBooking() {
        return booking;
    }

    public Long getSenderId() {
        return senderId;
    }

    public Long getGroupId() {
        return groupId;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }
}
