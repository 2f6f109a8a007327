/*
 * A serializable wrapper around one Booking, exposed read-only through getUser.
 */
package com.mobile.eris.model;

import java.io.Serializable;

public class FollowEntry extends BaseModel implements Serializable {
    Booking user;

    public Booking getUser() {
        return user;
    }
}
