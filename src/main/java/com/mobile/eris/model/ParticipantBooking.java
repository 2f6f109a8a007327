/*
 * Wraps one Booking for serialization; getPerson returns it as stored.
 */
package com.mobile.eris.model;

import java.io.Serializable;

public class ParticipantBooking extends BaseModel implements Serializable {
    Booking person;

    public Booking getPerson() {
        return person;
    }
}
