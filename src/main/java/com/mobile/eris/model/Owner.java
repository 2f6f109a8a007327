package com.mobile.eris.model;

import java.io.Serializable;
import java.util.List;

public class Owner extends BaseModel implements Serializable {
    Integer balance;
    Integer coins;
    List<CoinUsage> usages;

    public Owner() {
    }

    public Owner(int marker) {
    }

    public Integer getBalance() {
        return balance;
    }

    public void setBalance(Integer balance) {
        this.balance = balance;
    }

    public Integer getCoins() {
        return coins;
    }

    public void setCoins(Integer coins) {
        this.coins = coins;
    }

    public List<CoinUsage> getUsages() {
        return usages;
    }
}
