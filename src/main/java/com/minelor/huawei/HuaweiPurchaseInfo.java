/*
 * Builds a purchase result by chained setters and turns it into JSON for the native engine. Each
 * setter stores one named string field, and only those set are in the result, so a failed purchase
 * may carry just a few of them.
 */
package com.minelor.huawei;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The result of a purchase, as the engine is told of it.
 */
public class HuaweiPurchaseInfo {
    /**
     * A LinkedHashMap keeps keys in first-set order; a repeated setter replaces the value in
     * place.
     */
    private final Map<String, String> mFields = new LinkedHashMap<String, String>();

    /**
     * Returns this so the fields can be set in a single chain.
     */
    public HuaweiPurchaseInfo setProductId(String productId) {
        mFields.put("productId", productId);
        return this;
    }

    public HuaweiPurchaseInfo setRequestId(String requestId) {
        mFields.put("requestId", requestId);
        return this;
    }

    public HuaweiPurchaseInfo setOrderId(String orderId) {
        mFields.put("orderId", orderId);
        return this;
    }

    public HuaweiPurchaseInfo setCurrency(String currency) {
        mFields.put("currency", currency);
        return this;
    }

    public HuaweiPurchaseInfo setCountry(String country) {
        mFields.put("country", country);
        return this;
    }

    public HuaweiPurchaseInfo setMerchantId(String merchantId) {
        mFields.put("merchantId", merchantId);
        return this;
    }

    public HuaweiPurchaseInfo setSign(String sign) {
        mFields.put("sign", sign);
        return this;
    }

    public HuaweiPurchaseInfo setTimeStamp(String timeStamp) {
        mFields.put("timeStamp", timeStamp);
        return this;
    }

    /**
     * Example: setOrderId("x").setSign("s") gives {"orderId":"x","sign":"s"}; fields never set are
     * left out.
     */
    public JSONObject toJson() {
        return new JSONObject(mFields);
    }
}
