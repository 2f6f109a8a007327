/*
 * Holds a reduced copy of a Booking under its own a1 to a12 JSON keys: ids, name, url, age, state,
 * region, subtitle, note, rank and an active flag. The copy constructor reads these from a Booking
 * and takes active from Booking.isVisible. toBooking and getPerson build a new Booking from them,
 * with active going back into visible.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import app.base2.SessionState;

import java.io.Serializable;

public class BookingSummary extends BaseModel implements Serializable {
    @SerializedName("a1") Long bookingId;
    @SerializedName("a2") String url;
    @SerializedName("a3") String name;
    @SerializedName("a4") int age;
    @SerializedName("a5") Long parentId = null;
    @SerializedName("a6") Long ownerId = null;
    @SerializedName("a7") String state;
    @SerializedName("a8") String region;
    @SerializedName("a9") String subtitle;
    @SerializedName("a10") String note;
    @SerializedName("a11") boolean active;
    @SerializedName("a12") int rank;

    /**
     * Leaves parentId and ownerId null, age and rank 0, and active false.
     */
    public BookingSummary(){

    }

    public BookingSummary(Booking booking) {
        this.bookingId = booking.bookingId;
        this.parentId = booking.parentId;
        this.ownerId = booking.ownerId;
        // age is an int here, so a null Booking.age throws NullPointerException on unboxing;
        // setBirthDate or setAge has to have given it a value first.
        this.age = booking.age;
        this.name = booking.name;
        this.url = booking.url;
        this.state = booking.state;
        this.subtitle = booking.subtitle;
        this.note = booking.note;
        this.region = booking.region;
        // A null rank leaves the int at 0 instead of unboxing null.
        if (booking.rank != null) { this.rank = booking.rank; }
        // Copies isVisible, not the raw flag, so the session's own booking arrives with active
        // true.
        this.active = booking.isVisible();
    }

    public final Long getBookingId() {
        return this.bookingId;
    }

    public final String getRegion() {
        return this.region;
    }

    public final void setUrl(String str) {
        this.url = str;
    }

    public final void setNote(String str) {
        this.note = str;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public final void setParentId(Long l) {
        this.parentId = l;
    }

    public final void setOwnerId(Long l) {
        this.ownerId = l;
    }

    public final void setRegion(String str) {
        this.region = str;
    }

    public final int getAge() {
        return this.age;
    }

    public final void setBookingId(Long l) {
        this.bookingId = l;
    }

    public final void setSubtitle(String str) {
        this.subtitle = str;
    }

    public final void setRank(int i) {
        this.rank = i;
    }

    public final void setAge(int i) {
        this.age = i;
    }

    public final boolean isCancelled() {
        return "X".equals(this.state);
    }

    /**
     * The same check as Booking.isActiveSession, against this summary's own bookingId.
     */
    public final boolean isActiveSession() {
        if (this.bookingId != null
                && SessionState.DEFAULT.settings != null
                && SessionState.DEFAULT.settings.network != null
                && this.bookingId.equals(SessionState.DEFAULT.settings.network.bookingId)) {
            return true;
        }
        return false;
    }

    public final boolean isRefunded() {
        return "R".equals(this.state);
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String str) {
        this.name = str;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final void setActive(boolean z) {
        this.active = z;
    }

    public final void setState(String str) {
        this.state = str;
    }

    /**
     * Fills fields directly rather than through setters, so age is taken as stored and not
     * recomputed, and children, dates and all other fields stay at their defaults. Age and rank
     * are boxed from ints, so they come back as 0, never null.
     */
    public final Booking toBooking() {
        Booking booking = new Booking();
        booking.bookingId = this.bookingId;
        booking.parentId = this.parentId;
        booking.ownerId = this.ownerId;
        booking.age = this.age;
        booking.name = this.name;
        booking.url = this.url;
        booking.state = this.state;
        booking.subtitle = this.subtitle;
        booking.note = this.note;
        booking.region = this.region;
        booking.rank = this.rank;
        booking.visible = this.active;
        return booking;
    }

    public Long getId() {
        return bookingId;
    }

    public Long getProfileId() {
        return bookingId;
    }


    /**
     * Builds a new Booking on every call, so edits to the returned object never reach this
     * summary.
     */
    public Booking getPerson() {
        return toBooking();
    }
}
