/*
 * Holds payout and conversion settings with defaults, plus four aliases that return existing
 * fields under other names.
 */
package com.mobile.eris.model;

import java.io.Serializable;

public class DiamondConfig extends BaseModel implements Serializable {

    /**
     * Defaults hold until a setter runs; the fields are boxed, so a setter can store null and the
     * matching alias then returns null too.
     */
    Integer minimumPayout = 500;
    Integer unitCount = 1000;
    Double unitPrice = 0.5;
    Integer conversionPercentage = 50;
    Integer monthlyVipAmount = 10000;

    public Integer getMinimumPayout() {
        return minimumPayout;
    }

    public void setMinimumPayout(Integer minimumPayout) {
        this.minimumPayout = minimumPayout;
    }

    public Integer getUnitCount() {
        return unitCount;
    }

    public void setUnitCount(Integer unitCount) {
        this.unitCount = unitCount;
    }

    public Double getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(Double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public Integer getConversionPercentage() {
        return conversionPercentage;
    }

    public void setConversionPercentage(Integer conversionPercentage) {
        this.conversionPercentage = conversionPercentage;
    }

    public Integer getMonthlyVipAmount() {
        return monthlyVipAmount;
    }

    public void setMonthlyVipAmount(Integer monthlyVipAmount) {
        this.monthlyVipAmount = monthlyVipAmount;
    }

    /**
     * getRate and getValue both return conversionPercentage, so with the default value both give
     * 50.
     */
    public Integer getRate() {
        return conversionPercentage;
    }

    public Integer getValue() {
        return conversionPercentage;
    }

    /**
     * getVipPrice returns monthlyVipAmount and getMonetizationLimit returns minimumPayout; with
     * the defaults they give 10000 and 500.
     */
    public Integer getVipPrice() {
        return monthlyVipAmount;
    }

    public Integer getMonetizationLimit() {
        return minimumPayout;
    }
}
