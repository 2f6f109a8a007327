/*
 * Plain Serializable holder for a single payout, with a getter and setter per field and two
 * aliases that expose the alert text under title and description names.
 */
package com.mobile.eris.model;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * One payout of the wallet (PayoutAdapter rows): amounts, date, status text and code, and the
 * alert the server attached to it, shown as title and description when its icon is tapped.
 */
public class PayoutItem extends BaseModel implements Serializable {
    /**
     * Both amounts are boxed Integers, so they stay null when unset, and unboxing a null into an
     * int throws NullPointerException.
     */
    Integer diamondAmount;
    Integer paymentAmount;
    String currency;
    Timestamp payoutDate;
    String status;
    /**
     * status and statusCode are separate strings; nothing keeps them consistent, so code branching
     * on one must not assume the other was derived from it.
     */
    String statusCode;
    String alertMessage;
    String alertDetails;

    /**
     * Reads alertMessage directly, so it always returns the same object as getAlertMessage and
     * follows every setAlertMessage call.
     */
    public String getTitle() {
        return alertMessage;
    }

    /**
     * Alias of getAlertDetails; both read the alertDetails field.
     */
    public String getDescription() {
        return alertDetails;
    }

    public Integer getDiamondAmount() {
        return diamondAmount;
    }

    public void setDiamondAmount(Integer diamondAmount) {
        this.diamondAmount = diamondAmount;
    }

    public Integer getPaymentAmount() {
        return paymentAmount;
    }

    public void setPaymentAmount(Integer paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Timestamp getPayoutDate() {
        return payoutDate;
    }

    public void setPayoutDate(Timestamp payoutDate) {
        this.payoutDate = payoutDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getAlertMessage() {
        return alertMessage;
    }

    public void setAlertMessage(String alertMessage) {
        this.alertMessage = alertMessage;
    }

    public String getAlertDetails() {
        return alertDetails;
    }

    public void setAlertDetails(String alertDetails) {
        this.alertDetails = alertDetails;
    }
}
