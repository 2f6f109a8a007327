/*
 * Holds a coin account as a serializable model: the current count, its bought and earned parts,
 * and a list of CoinUsage records.
 */
package com.mobile.eris.model;

import java.io.Serializable;
import java.util.List;

public class Owner extends BaseModel implements Serializable {
    /** The coin balance; addCount/subtractCount (BroadcastChatController) name it balance. */
    Integer coins;
    List<CoinUsage> usages;
    /** Of coins, those bought and those earned (CoinStatusDialog). */
    Integer boughtCoins;
    Integer earnedCoins;

    public Owner() {
    }

    /**
     * Ignores its int; both constructors leave every field null.
     */
    public Owner(int marker) {
    }

    /**
     * getBalance, setBalance, getCoins and setCoins all use the one coins field, so setBalance(40)
     * makes getCoins() return 40.
     */
    public Integer getBalance() {
        return coins;
    }

    public void setBalance(Integer balance) {
        this.coins = balance;
    }

    public Integer getCoins() {
        return coins;
    }

    public void setCoins(Integer coins) {
        this.coins = coins;
    }

    /**
     * Returns the stored list itself, so edits made through it change this object.
     */
    public List<CoinUsage> getUsages() {
        return usages;
    }

    public void setUsages(List<CoinUsage> usages) {
        this.usages = usages;
    }

    public Integer getBoughtCoins() {
        return boughtCoins;
    }

    public void setBoughtCoins(Integer boughtCoins) {
        this.boughtCoins = boughtCoins;
    }

    public Integer getEarnedCoins() {
        return earnedCoins;
    }

    public void setEarnedCoins(Integer earnedCoins) {
        this.earnedCoins = earnedCoins;
    }
}
