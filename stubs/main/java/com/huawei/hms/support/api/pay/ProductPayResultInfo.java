/*
 * Stand-in for the Huawei HMS SDK's pay result,
 * which no registry serves: the fields that the game reads and sets.
 */
package com.huawei.hms.support.api.pay;

public class ProductPayResultInfo {
    public String productNo;
    public String requestId;
    public String orderID;
    public String currency;
    public String country;
    public String merchantId;
    public String sign;
    public String time;

    public String getProductNo() {
        return productNo;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getOrderID() {
        return orderID;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCountry() {
        return country;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getSign() {
        return sign;
    }

    public String getTime() {
        return time;
    }
}
