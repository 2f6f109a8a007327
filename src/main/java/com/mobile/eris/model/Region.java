/*
 * Holds a place name with country and region strings; only name can be read back, while country
 * and region are write-only through this class.
 */
package com.mobile.eris.model;

import java.io.Serializable;

public class Region extends BaseModel implements Serializable {
    String name;
    String country;
    String region;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
