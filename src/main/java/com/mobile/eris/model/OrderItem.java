/*
 * Holds one order line: order, product and user ids, a quantity and a discount that start at 0 on
 * construction, a creation time, and a nested Booking under key a7. productId, userId and quantity
 * can be set but not read in this class.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.sql.Timestamp;

public class OrderItem extends BaseModel implements Serializable {
    @SerializedName("a1") Long orderId;
    @SerializedName("a2") Long productId;
    @SerializedName("a3") Long userId;
    @SerializedName("a4") Integer quantity = 0;
    @SerializedName("a5") Integer discount = 0;
    @SerializedName("a6") Timestamp createdAt;
    /**
     * Stored by reference, so changes made through getBooking show in this item.
     */
    @SerializedName("a7") Booking booking;

    public final Timestamp getCreatedAt() {
        return this.createdAt;
    }

    public final Long getOrderId() {
        return this.orderId;
    }

    public final Booking getBooking() {
        return this.booking;
    }

    public final void setCreatedAt(Timestamp timestamp) {
        this.createdAt = timestamp;
    }

    public final void setProductId(Long l) {
        this.productId = l;
    }

    public final void setOrderId(Long l) {
        this.orderId = l;
    }

    public final void setBooking(Booking booking2) {
        this.booking = booking2;
    }

    public final void setUserId(Long l) {
        this.userId = l;
    }

    public final void setQuantity(Integer num) {
        this.quantity = num;
    }
}
