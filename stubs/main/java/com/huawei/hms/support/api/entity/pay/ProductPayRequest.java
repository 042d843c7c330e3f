/*
 * Stand-in for the Huawei HMS SDK's pay request,
 * which no registry serves: the fields that the game reads and sets.
 */
package com.huawei.hms.support.api.entity.pay;

public class ProductPayRequest {
    public String applicationID;
    public String merchantId;
    public String serviceCatalog;
    public String productNo;
    public int sdkChannel;
    public String merchantName;
    public String url;
    public String extReserved;
    public String requestId;
    public String sign;
}
