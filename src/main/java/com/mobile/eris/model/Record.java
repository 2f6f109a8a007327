/*
 * Holds one entry of eight Gson-mapped fields (keys a1 to a8): an id, a type code, a title,
 * content, a count, an owning Booking, and checked and deleted flags, plus an unannotated rank.
 * Records are the element type of the list a Cart keeps in its lines. The methods only store and
 * return values, and markDeleted is the only method here that touches the deleted flag.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Record extends BaseModel implements Serializable {

    @SerializedName("a1")
    Long recordId;

    @SerializedName("a2")
    Integer typeCode;

    @SerializedName("a3")
    String title;

    @SerializedName("a4")
    String content;

    @SerializedName("a5")
    Integer count;

    @SerializedName("a6")
    Booking owner;

    @SerializedName("a7")
    boolean checked;

    @SerializedName("a8")
    boolean deleted;

    public Record() {
    }

    public final Integer getTypeCode() {
        return this.typeCode;
    }

    public final Booking getOwner() {
        return this.owner;
    }

    public final Long getRecordId() {
        return this.recordId;
    }

    public final Integer getCount() {
        return this.count;
    }

    public final boolean isDeleted() {
        return this.deleted;
    }

    public final boolean isChecked() {
        return this.checked;
    }

    public final void setTypeCode(Integer typeCode) {
        this.typeCode = typeCode;
    }

    /**
     * Takes no argument and has no reverse: it sets the flag to true, and calling it again leaves
     * the flag true.
     */
    public final void markDeleted() {

        this.deleted = true;
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
    }

    public final void setContent(String content) {

        this.content = content;
    }

    public final void setOwner(Booking owner) {
        this.owner = owner;
    }

    public final void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public final void setCount(Integer count) {

        this.count = count;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    /**
     * The int argument is ignored, and every field keeps its default, as with the no-argument
     * constructor.
     */
    public Record(int marker) {
    }

    Integer rank;

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }
}
