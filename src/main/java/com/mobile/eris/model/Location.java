/*
 * A serializable city name with a location id that can be set but not read back through this
 * class.
 */
package com.mobile.eris.model;

import java.io.Serializable;

public class Location extends BaseModel implements Serializable {
    String city;
    Long locId;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setLocId(Long locId) {
        this.locId = locId;
    }
}
