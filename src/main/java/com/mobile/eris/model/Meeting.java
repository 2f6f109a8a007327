/*
 * Carries one meeting between two profiles as a serializable model: the sender and receiver ids,
 * place, date and note, status and type codes with display texts, a money offer and received
 * share, a nested Person, read statuses for each side, and created and updated times. Every method
 * is a plain getter or setter, so nothing here keeps related fields in step.
 */
package com.mobile.eris.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

public class Meeting extends BaseModel implements Serializable {
    Long id;
    Long fromProfileId;
    Long toProfileId;
    String location;
    String note;
    /**
     * Setting the status leaves meetingStatusText unchanged, so a caller that changes one must set
     * the other for the two to agree.
     */
    String meetingStatus;
    String fromReadStatus;
    String toReadStatus;
    String meetingType;
    /**
     * Stays null until setPerson runs, so callers of getPerson() must handle null.
     */
    Person person;
    String meetingStatusText;
    String meetingTypeText;
    /**
     * BigDecimal holds exact decimal amounts: 0.10 stays exactly 0.10, which a double can only
     * approximate.
     */
    BigDecimal moneyOffer;
    BigDecimal recvShare;
    String actionDescription;
    /**
     * These are java.sql.Timestamp, a mutable java.util.Date subclass that adds nanoseconds; the
     * setters store the object passed in rather than a copy, so changing that object elsewhere
     * changes this meeting.
     */
    Timestamp meetingDate;
    Timestamp crDate;
    Timestamp updDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setFromProfileId(Long fromProfileId) {
        this.fromProfileId = fromProfileId;
    }

    public void setToProfileId(Long toProfileId) {
        this.toProfileId = toProfileId;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getMeetingStatus() {
        return meetingStatus;
    }

    public void setMeetingStatus(String meetingStatus) {
        this.meetingStatus = meetingStatus;
    }

    public void setFromReadStatus(String fromReadStatus) {
        this.fromReadStatus = fromReadStatus;
    }

    public void setToReadStatus(String toReadStatus) {
        this.toReadStatus = toReadStatus;
    }

    public void setMeetingType(String meetingType) {
        this.meetingType = meetingType;
    }

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public String getMeetingStatusText() {
        return meetingStatusText;
    }

    public void setMeetingStatusText(String meetingStatusText) {
        this.meetingStatusText = meetingStatusText;
    }

    public void setMeetingTypeText(String meetingTypeText) {
        this.meetingTypeText = meetingTypeText;
    }

    public void setMoneyOffer(BigDecimal moneyOffer) {
        this.moneyOffer = moneyOffer;
    }

    public void setRecvShare(BigDecimal recvShare) {
        this.recvShare = recvShare;
    }

    public void setActionDescription(String actionDescription) {
        this.actionDescription = actionDescription;
    }

    public Timestamp getMeetingDate() {
        return meetingDate;
    }

    public void setMeetingDate(Timestamp meetingDate) {
        this.meetingDate = meetingDate;
    }

    public Timestamp getCrDate() {
        return crDate;
    }

    public void setCrDate(Timestamp crDate) {
        this.crDate = crDate;
    }

    public void setUpdDate(Timestamp updDate) {
        this.updDate = updDate;
    }
}
