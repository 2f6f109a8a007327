/*
 * Carries one record of diamond amounts for a profile: a raw amount, coin and cash conversion
 * values with their totals, a status string, and creation and update timestamps. All fields are
 * private and boxed, start null, and are set and read through plain accessors with no checks or
 * derived values.
 */
package com.mobile.eris.model;

import java.io.Serializable;
import java.sql.Timestamp;

public class Diamond extends BaseModel implements Serializable {

    private Long id;
    private Long profileId;
    /**
     * Boxed and null until set, so unboxing a getter result in arithmetic throws
     * NullPointerException while the field is unset.
     */
    private Integer amount;
    private Integer coinConversion;
    /**
     * Cash values are Double, so sums and comparisons carry binary floating-point rounding; e.g.
     * 0.1 + 0.2 gives 0.30000000000000004.
     */
    private Double cashConversion;
    private Integer coinConversionTotal;
    private Double cashConversionTotal;
    /**
     * Free text stored as given; nothing here restricts which status values it may hold.
     */
    private String cashConversionStatus;
    private java.sql.Timestamp crDate;
    private java.sql.Timestamp updDate;

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getProfileId() {
        return this.profileId;
    }
    public void setProfileId(Long profileId) {
        this.profileId = profileId;
    }

    public Integer getAmount() {
        return this.amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public Integer getCoinConversion() {
        return this.coinConversion;
    }

    public void setCoinConversion(Integer coinConversion) {
        this.coinConversion = coinConversion;
    }

    public Double getCashConversion() {
        return this.cashConversion;
    }

    public void setCashConversion(Double cashConversion) {
        this.cashConversion = cashConversion;
    }

    public Integer getCoinConversionTotal() {
        return this.coinConversionTotal;
    }

    public void setCoinConversionTotal(Integer coinConversionTotal) {
        this.coinConversionTotal = coinConversionTotal;
    }

    public Double getCashConversionTotal() {
        return this.cashConversionTotal;
    }

    public void setCashConversionTotal(Double cashConversionTotal) {
        this.cashConversionTotal = cashConversionTotal;
    }

    public String getCashConversionStatus() {
        return cashConversionStatus;
    }

    public void setCashConversionStatus(String cashConversionStatus) {
        this.cashConversionStatus = cashConversionStatus;
    }

    public java.sql.Timestamp getCrDate() {
        return this.crDate;
    }

    public void setCrDate(java.sql.Timestamp crDate) {
        this.crDate = crDate;
    }

    public java.sql.Timestamp getUpdDate() {
        return this.updDate;
    }

    public void setUpdDate(java.sql.Timestamp updDate) {
        this.updDate = updDate;
    }


}
