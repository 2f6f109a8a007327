// Stand-in for HMS's result of a store request (HMS is not served): its status and the owned purchases it lists.
package com.huawei.hms.support.api.client;

import java.util.Collections;
import java.util.List;

public class Result {
    private Status status;
    private List<String> inAppPurchaseDataList = Collections.emptyList();
    private List<String> inAppSignature = Collections.emptyList();

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    /** The owned purchases, each a JSON text (see InAppPurchaseData). */
    public List<String> getInAppPurchaseDataList() {
        return inAppPurchaseDataList;
    }

    /** The signatures, one for each entry of getInAppPurchaseDataList. */
    public List<String> getInAppSignature() {
        return inAppSignature;
    }

    public void setInAppPurchaseData(List<String> data, List<String> signatures) {
        this.inAppPurchaseDataList = data;
        this.inAppSignature = signatures;
    }
}
