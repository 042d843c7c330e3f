package com.minelor.huawei;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result of a purchase, as the engine is told of it.
 */
public class HuaweiPurchaseInfo {
    private final JSONObject mJson = new JSONObject();

    public HuaweiPurchaseInfo setProductId(String productId) {
        return put("productId", productId);
    }

    public HuaweiPurchaseInfo setRequestId(String requestId) {
        return put("requestId", requestId);
    }

    public HuaweiPurchaseInfo setOrderId(String orderId) {
        return put("orderId", orderId);
    }

    public HuaweiPurchaseInfo setCurrency(String currency) {
        return put("currency", currency);
    }

    public HuaweiPurchaseInfo setCountry(String country) {
        return put("country", country);
    }

    public HuaweiPurchaseInfo setMerchantId(String merchantId) {
        return put("merchantId", merchantId);
    }

    public HuaweiPurchaseInfo setSign(String sign) {
        return put("sign", sign);
    }

    public HuaweiPurchaseInfo setTimeStamp(String timeStamp) {
        return put("timeStamp", timeStamp);
    }

    private HuaweiPurchaseInfo put(String key, String value) {
        try {
            mJson.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public JSONObject toJson() {
        return mJson;
    }
}
