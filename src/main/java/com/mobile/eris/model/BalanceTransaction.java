/*
 * Holds one row of a balance history: when it happened, the operation, the amount and total, and
 * the booking it concerns.
 */
package com.mobile.eris.model;

import java.io.Serializable;
import java.sql.Timestamp;

public class BalanceTransaction extends BaseModel implements Serializable {
    Timestamp date;
    String operation;
    /**
     * Boxed, so the total stays null when never set, whereas amount starts at 0.
     */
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

    public void setDate(Timestamp date) {
        this.date = date;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setBooking(Booking booking) {
        this.booking = booking;
    }
}
