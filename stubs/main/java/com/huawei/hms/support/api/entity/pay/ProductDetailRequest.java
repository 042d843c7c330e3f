/*
 * Stand-in for the Huawei HMS SDK's product detail request,
 * which no registry serves: the fields that the game reads and sets.
 */
package com.huawei.hms.support.api.entity.pay;

public class ProductDetailRequest {
    public String applicationID;
    public String merchantId;
    public String requestId;
    public String productNos;
}
