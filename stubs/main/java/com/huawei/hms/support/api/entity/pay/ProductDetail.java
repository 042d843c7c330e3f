/*
 * Stand-in for the Huawei HMS SDK's product detail,
 * which no registry serves: the fields that the game reads and sets.
 */
package com.huawei.hms.support.api.entity.pay;

public class ProductDetail {
    public String productNo;
    public String productName;
    public String productDesc;
    public String price;
    public String currency;
    public String country;

    public String getProductNo() {
        return productNo;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCountry() {
        return country;
    }
}
