/*
 * Single point where a purchase's result reaches the native engine, the info sent as its JSON
 * text.
 */
package com.minelor.huawei.nativeinterface;

import com.minelor.huawei.HuaweiPurchaseInfo;

/**
 * Hands the result of a Huawei purchase to the native engine, the info as JSON text.
 */
public class HuaweiPurchaseListener {
    private static HuaweiPurchaseListener instance = null;

    public static HuaweiPurchaseListener getInstance() {
        if (instance == null) {
            instance = new HuaweiPurchaseListener();
        }
        return instance;
    }

    /**
     * A null info throws NullPointerException before reaching the engine.
     */
    public void success(HuaweiPurchaseInfo info) {
        nativePurchaseSuccess(info.toJson().toString());
    }

    public void failed(String error, HuaweiPurchaseInfo info) {
        // The failure carries the error text and any info gathered.
        nativePurchaseFailed(error, info.toJson().toString());
    }

    private native void nativePurchaseSuccess(String info);

    private native void nativePurchaseFailed(String error, String info);
}
