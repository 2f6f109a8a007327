/*
 * Groups a transaction list, a DiamondAmount summary, a joined flag and an email, each read and
 * replaced through a getter/setter pair with no checks.
 */
package com.mobile.eris.model;

import java.io.Serializable;
import java.util.List;

public class CallCounter extends BaseModel implements Serializable {
    /**
     * Raw List, so element types are not checked at compile time; the setter keeps the caller's
     * list object rather than a copy.
     */
    List transactions;
    DiamondAmount diamondInfo;
    boolean joined;
    String email;

    public List getTransactions() {
        return transactions;
    }

    public void setTransactions(List transactions) {
        this.transactions = transactions;
    }

    public DiamondAmount getDiamondInfo() {
        return diamondInfo;
    }

    public void setDiamondInfo(DiamondAmount diamondInfo) {
        this.diamondInfo = diamondInfo;
    }

    public boolean isJoined() {
        return joined;
    }

    public void setJoined(boolean joined) {
        this.joined = joined;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
