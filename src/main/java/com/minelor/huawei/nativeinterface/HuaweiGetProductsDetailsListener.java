/*
 * Single point where store product details reach the native engine. success and failed both turn
 * the list into one JSON array text before the native call, so the engine parses a single string.
 */
package com.minelor.huawei.nativeinterface;

import com.minelor.huawei.HuaweiProductDetails;

import org.json.JSONArray;

import java.util.List;

/**
 * Hands the store's product details to the native engine, the list as JSON text.
 */
public class HuaweiGetProductsDetailsListener {
    /**
     * Created on first use; the native methods are instance methods, so calls go through this one
     * object.
     */
    private static HuaweiGetProductsDetailsListener instance = null;

    public static HuaweiGetProductsDetailsListener getInstance() {
        if (instance == null) {
            instance = new HuaweiGetProductsDetailsListener();
        }
        return instance;
    }

    public void success(List<HuaweiProductDetails> details) {
        nativeProductsDetailsSuccess(toJson(details));
    }

    public void failed(String error, List<HuaweiProductDetails> details) {
        // The error text goes with whatever details were gathered.
        nativeProductsDetailsFailed(error, toJson(details));
    }

    /**
     * Each product becomes one element, in list order; an empty list gives "[]", and a null list
     * throws NullPointerException.
     */
    private static String toJson(List<HuaweiProductDetails> details) {
        JSONArray array = new JSONArray();
        for (HuaweiProductDetails detail : details) {
            array.put(detail.toJson());
        }
        return array.toString();
    }

    private native void nativeProductsDetailsSuccess(String details);

    private native void nativeProductsDetailsFailed(String error, String details);
}
