package com.mobile.eris.model;

import java.io.Serializable;

public class PayoutRates extends BaseModel implements Serializable {
    Integer diamondAmount;
    Integer paymentAmount;

    public Integer getDiamondAmount() {
        return diamondAmount;
    }

    public Integer getPaymentAmount() {
        return paymentAmount;
    }
}
