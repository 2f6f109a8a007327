/*
 * Wraps one Booking as profile, readable through a getter but never set here.
 */
package com.mobile.eris.model;

import java.io.Serializable;

public class RelationItem extends BaseModel implements Serializable {
    Booking profile;

    public Booking getProfile() {
        return profile;
    }
}
