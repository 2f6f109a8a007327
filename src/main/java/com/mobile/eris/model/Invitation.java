/*
 * A serializable invitation holding the sender, the Participant it concerns, a group id, a message
 * and a type, plus a status, note, creation time and a list of vouching Bookings. Several
 * accessors reach one field under two names.
 */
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

    // ---- a live invitation (EffectsHelper.parseInvitation): the stream invited to, who invited, and the people vouching ----
    Long id;
    /**
     * Separate from date, so setCreatedAt never changes what getDate returns.
     */
    Timestamp createdAt;
    Integer status;
    String note;
    java.util.List<Booking> vouchers;

    /**
     * Both constructors leave every field at its default; the int argument of the second is
     * ignored.
     */
    public Invitation() {
    }

    public Invitation(int marker) {
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    /**
     * getParticipant and getBooking read the same booking field, and setParticipant is the one
     * method that writes it.
     */
    public Participant getParticipant() { return booking; }
    public void setParticipant(Participant participant) { this.booking = participant; }
    /**
     * getProfile and getSender both return sender; setProfile replaces it but leaves senderId
     * unchanged.
     */
    public Booking getProfile() { return sender; }
    public void setProfile(Booking profile) { this.sender = profile; }
    public Timestamp getCreatedAt() { return createdAt; }
    public void setCreatedAt(Timestamp createdAt) { this.createdAt = createdAt; }
    public Integer getStatus() { return status; }
    public void setStatus(Integer status) { this.status = status; }
    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }
    /**
     * The list is stored and returned by reference, so edits made through either side show in the
     * other.
     */
    public java.util.List<Booking> getVouchers() { return vouchers; }
    public void setVouchers(java.util.List<Booking> vouchers) { this.vouchers = vouchers; }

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
