/*
 * Pairs a stream id with its user as a Booking; both can only be read here, and both are null in a
 * new instance.
 */
package com.mobile.eris.model;

import java.io.Serializable;

public class StreamStatus extends BaseModel implements Serializable {
    Long streamId;
    Booking user;

    public Long getStreamId() {
        return streamId;
    }

    public Booking getUser() {
        return user;
    }
}
