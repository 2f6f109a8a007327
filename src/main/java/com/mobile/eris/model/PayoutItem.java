package com.mobile.eris.model;

import java.io.Serializable;
import java.sql.Timestamp;

public class PayoutItem extends BaseModel implements Serializable {
    String title;
    String description;
    Integer diamondAmount;
    Integer paymentAmount;
    String currency;
    Timestamp payoutDate;
    Integer status;
    String statusCode;
    String alertMessage;
    String alertDetails;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Integer getDiamondAmount() {
        return diamondAmount;
    }

    public Integer getPaymentAmount() {
        return paymentAmount;
    }

    public String getCurrency() {
        return currency;
    }

    public Timestamp getPayoutDate() {
        return payoutDate;
    }

    public Integer getStatus() {
        return status;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getAlertMessage() {
        return alertMessage;
    }

    public String getAlertDetails() {
        return alertDetails;
    }
}
