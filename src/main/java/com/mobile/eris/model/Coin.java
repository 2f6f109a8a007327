/*
 * A serializable coin balance for a profile, holding an amount and the CoinUsage records tied to
 * it; of these values only the amount can be read back through this class.
 */
package com.mobile.eris.model;

import java.io.Serializable;
import java.util.List;

public class Coin extends BaseModel implements Serializable {
    Integer amount;
    Long id;
    Long profileId;
    List<CoinUsage> coinUsages;

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setProfileId(Long profileId) {
        this.profileId = profileId;
    }

    /**
     * Keeps the given list reference without copying, so later changes to that list show through
     * here.
     */
    public void setCoinUsages(List<CoinUsage> coinUsages) {
        this.coinUsages = coinUsages;
    }
}
