/*
 * A serializable diamond count kept in one nullable field, which getAmount, getDiamonds and
 * getCount all read and setAmount and setCount both write.
 */
package com.mobile.eris.model;

import java.io.Serializable;

public class DiamondAmount extends BaseModel implements Serializable {
    Integer amount;

    public DiamondAmount() {
    }

    public DiamondAmount(int marker) {
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public Integer getDiamonds() {
        return amount;
    }

    public Integer getCount() {
        return amount;
    }

    public void setCount(Integer amount) {
        this.amount = amount;
    }

    /**
     * A null amount counts as zero, so addDiamonds(5) on a new object gives 5; a negative count
     * subtracts.
     */
    public void addDiamonds(int count) {
        this.amount = (amount == null ? 0 : amount) + count;
    }
}
