/*
 * A serializable comment entry linking a sender and a receiver profile to an item, with text, a
 * type, a timestamp and the author held as a Booking. itemId, referenceId, detailId and
 * specification are set but not read in this class, while content is read but has no setter here.
 */
package com.mobile.eris.model;

import java.io.Serializable;
import java.sql.Timestamp;

public class CommentItem extends BaseModel implements Serializable {
    Long id;
    Long fromProfileId;
    Long toProfileId;
    String text;
    String type;
    Long itemId;
    Long referenceId;
    String specification;
    /**
     * Typed Booking rather than Person, unlike Comment.person; getPerson and setPerson pass that
     * Booking through unchanged.
     */
    Booking person;
    Timestamp date;
    String content;
    Long detailId;

    public CommentItem() {
    }

    /**
     * The int argument is ignored; every field stays at its default, as with the no-argument
     * constructor.
     */
    public CommentItem(int marker) {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getFromProfileId() {
        return fromProfileId;
    }

    public void setFromProfileId(Long fromProfileId) {
        this.fromProfileId = fromProfileId;
    }

    public Long getToProfileId() {
        return toProfileId;
    }

    public void setToProfileId(Long toProfileId) {
        this.toProfileId = toProfileId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public void setReferenceId(Long referenceId) {
        this.referenceId = referenceId;
    }

    public void setSpecification(String specification) {
        this.specification = specification;
    }

    public Booking getPerson() {
        return person;
    }

    public void setPerson(Booking person) {
        this.person = person;
    }

    public Timestamp getDate() {
        return date;
    }

    public void setDate(Timestamp date) {
        this.date = date;
    }

    /**
     * No method of this class assigns content, so this returns null unless something other than
     * these methods fills the field.
     */
    public String getContent() {
        return content;
    }

    public void setDetailId(Long detailId) {
        this.detailId = detailId;
    }
}
