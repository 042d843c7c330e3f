/*
 * Builds a product's fields by chained setters and turns them into a JSON object for the native
 * engine. Only fields that were set appear, in the order first set; an error entry uses
 * setErrorDesc and can stand alone.
 */
package com.minelor.huawei;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A product as the store describes it, or the store's error for it.
 */
public class HuaweiProductDetails {
    /**
     * A LinkedHashMap keeps the fields in first-set order; setting a field again replaces its
     * value but keeps its place.
     */
    private final Map<String, String> mFields = new LinkedHashMap<String, String>();

    /**
     * Every setter returns this, so one product is built in a single chain.
     */
    public HuaweiProductDetails setProductNo(String productNo) {
        mFields.put("productNo", productNo);
        return this;
    }

    public HuaweiProductDetails setPrice(String price) {
        mFields.put("price", price);
        return this;
    }

    public HuaweiProductDetails setCurrency(String currency) {
        mFields.put("currency", currency);
        return this;
    }

    public HuaweiProductDetails setProductName(String productName) {
        mFields.put("productName", productName);
        return this;
    }

    public HuaweiProductDetails setProductDesc(String productDesc) {
        mFields.put("productDesc", productDesc);
        return this;
    }

    public HuaweiProductDetails setCountry(String country) {
        mFields.put("country", country);
        return this;
    }

    public HuaweiProductDetails setErrorDesc(String errorDesc) {
        mFields.put("errorDesc", errorDesc);
        return this;
    }

    /**
     * Example: setProductNo("a").setPrice("1") gives {"productNo":"a","price":"1"}; Android's
     * JSONObject keeps that order.
     */
    public JSONObject toJson() {
        return new JSONObject(mFields);
    }
}
