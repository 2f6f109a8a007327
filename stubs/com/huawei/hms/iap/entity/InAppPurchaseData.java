// Stand-in for HMS IAP's purchase data (HMS is not served): read from the purchase's JSON text.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {
    private final JSONObject json;

    public InAppPurchaseData(String jsonText) throws JSONException {
        json = new JSONObject(jsonText);
    }

    public String getProductId() {
        return json.optString("productId", null);
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken", null);
    }

    public String getOrderID() {
        return json.optString("orderId", null);
    }

    /** 0 when paid. */
    public int getPurchaseState() {
        return json.optInt("purchaseState", -1);
    }

    /** 0 while not yet consumed. */
    public int getConsumptionState() {
        return json.optInt("consumptionState", 0);
    }
}
