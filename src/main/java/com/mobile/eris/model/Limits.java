/*
 * Holds four integer limits with defaults (batch 50, size 10000, amount 50000, retries 20), which
 * Gson reads and writes under keys a1 to a4. Besides the plain getters and setters, alias getters
 * return the same four fields, so each setter also changes what its aliases return.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Limits extends BaseModel implements Serializable {

    /**
     * There is no explicit constructor, so Gson builds the object through the implicit no-argument
     * one. These initializers therefore run, and a key missing from the JSON keeps its default
     * value.
     */
    @SerializedName("a1")
    Integer batchSize = 50;
    @SerializedName("a2")
    Integer maxSize = 10000;
    @SerializedName("a3")
    Integer maxAmount = 50000;
    @SerializedName("a4")
    Integer retryCount = 20;

    public final Integer getBatchSize() {
        return this.batchSize;
    }

    public final Integer getMaxAmount() {
        return this.maxAmount;
    }

    public final Integer getRetryCount() {
        return this.retryCount;
    }

    public final Integer getMaxSize() {
        return this.maxSize;
    }

    public final void setBatchSize(Integer batchSize) {
        this.batchSize = batchSize;
    }

    public final void setMaxAmount(Integer maxAmount) {
        this.maxAmount = maxAmount;
    }

    public final void setRetryCount(Integer retryCount) {
        this.retryCount = retryCount;
    }

    public final void setMaxSize(Integer maxSize) {
        this.maxSize = maxSize;
    }

    // As the diamond settings (ServerConfigLoader: "diamondConfig"), under the names their
    // readers use: conversionPercentage, monthlyVipAmount, dmMinAmount (diamonds of one payout
    // unit) and dmMinPrice (what one payout unit pays).

    public final Integer getRate() {
        // Shares batchSize with getBatchSize and getValue; after setBatchSize(100) all three
        // return 100.
        return this.batchSize;
    }

    public final Integer getValue() {
        return this.batchSize;
    }

    public final Integer getVipPrice() {
        return this.maxSize;
    }

    public final Integer getDiamondAmount() {
        // Reads the same field as getMaxAmount and getMonetizationLimit, so all three return 50000
        // until setMaxAmount is called.
        return this.maxAmount;
    }

    public final Integer getMonetizationLimit() {
        return this.maxAmount;
    }

    public final Integer getPaymentAmount() {
        return this.retryCount;
    }

}
