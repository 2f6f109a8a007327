/*
 * Holds one cart for Gson and Java serialization: an id, the customer as a Participant and a list
 * of Record lines, each under a short JSON key. Its methods only store and return these fields,
 * and nothing checks or copies the list.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Cart extends BaseModel implements Serializable {

    @SerializedName("a1")
    Long cartId;

    @SerializedName("a2")
    Participant customer;

    @SerializedName("a3")
     List<Record> lines;

    public Cart() {
    }

    public final Participant getCustomer() {
        return this.customer;
    }

    /**
     * Returns the raw List, so callers must cast each element to Record themselves.
     */
    public final List getLines() {
        return this.lines;
    }

    public final Long getCartId() {
        return this.cartId;
    }

    public final void setCustomer(Participant customer) {
        this.customer = customer;
    }

    public final void setLines(ArrayList lines) {
        this.lines = lines;
    }

    public final void setCartId(Long cartId) {
        this.cartId = cartId;
    }

    public Cart(int marker) {
    }
}
