/*
 * A serializable city record with a display name, a location id and a city string; cityName has a
 * getter but no method of this class assigns it.
 */
package com.mobile.eris.model;

import java.io.Serializable;

public class CityModel extends BaseModel implements Serializable {
    String cityName;
    Long locId;
    String city;

    public CityModel() {
    }

    /**
     * The int argument is ignored, so the result is the same as the no-argument constructor.
     */
    public CityModel(int marker) {
    }

    public String getCityName() {
        return cityName;
    }

    public Long getLocId() {
        return locId;
    }

    public void setLocId(Long locId) {
        this.locId = locId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
