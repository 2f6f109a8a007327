package com.mobile.eris.model;

import java.io.Serializable;
import java.sql.Timestamp;

public class BalanceTransaction extends BaseModel implements Serializable {
    Timestamp date;
    String operation;
    Integer total;
    int amount;
    Booking booking;

    public Timestamp getDate() {
        return date;
    }

    public String getOperation() {
        return operation;
    }

    public Integer getTotal() {
        return total;
    }

    public int getAmount() {
        return amount;
    }

    public Booking getBooking() {
        return booking;
    }
}
