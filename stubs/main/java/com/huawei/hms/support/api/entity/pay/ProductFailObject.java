/*
 * Stand-in for the Huawei HMS SDK's failed product,
 * which no registry serves: the fields that the game reads and sets.
 */
package com.huawei.hms.support.api.entity.pay;

public class ProductFailObject {
    public String productNo;
    public int code;
    public String msg;

    public String getProductNo() {
        return productNo;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
