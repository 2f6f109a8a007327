/*
 * A serializable price entry tying a service string to a coin amount, a duration string and a
 * description; it has setters only, with no getter in this class.
 */
package com.mobile.eris.model;

import java.io.Serializable;

public class CoinPrice extends BaseModel implements Serializable {
    Integer id;
    String service;
    Integer amount;
    String duration;
    String description;

    public void setId(Integer id) {
        this.id = id;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
