package com.minelor.huawei;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store describes it, or the store's error for it.
 */
public class HuaweiProductDetails {
    private final JSONObject mJson = new JSONObject();

    public HuaweiProductDetails setProductNo(String productNo) {
        return put("productNo", productNo);
    }

    public HuaweiProductDetails setPrice(String price) {
        return put("price", price);
    }

    public HuaweiProductDetails setCurrency(String currency) {
        return put("currency", currency);
    }

    public HuaweiProductDetails setProductName(String productName) {
        return put("productName", productName);
    }

    public HuaweiProductDetails setProductDesc(String productDesc) {
        return put("productDesc", productDesc);
    }

    public HuaweiProductDetails setCountry(String country) {
        return put("country", country);
    }

    public HuaweiProductDetails setErrorDesc(String errorDesc) {
        return put("errorDesc", errorDesc);
    }

    private HuaweiProductDetails put(String key, String value) {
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
