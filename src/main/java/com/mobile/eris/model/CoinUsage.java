/*
 * A serializable record of coins spent by a profile on a service, with the amount, a status string
 * and start and end timestamps.
 */
package com.mobile.eris.model;

import java.io.Serializable;
import java.sql.Timestamp;

public class CoinUsage extends BaseModel implements Serializable {
    String status;
    Timestamp endDate;
    Long id;
    Long profileId;
    Integer amount;
    String service;
    Timestamp startDate;

    /** The service the coins were used for (TS: top of the search). */
    public String getKind() {
        return service;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns the same endDate field as getEndDate, so setEndDate changes both results.
     */
    public Timestamp getExpiryDate() {
        return endDate;
    }

    public Timestamp getEndDate() {
        return endDate;
    }

    public void setEndDate(Timestamp endDate) {
        this.endDate = endDate;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setProfileId(Long profileId) {
        this.profileId = profileId;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public void setService(String service) {
        this.service = service;
    }

    /**
     * startDate is write-only here: no method of this class returns it.
     */
    public void setStartDate(Timestamp startDate) {
        this.startDate = startDate;
    }
}
