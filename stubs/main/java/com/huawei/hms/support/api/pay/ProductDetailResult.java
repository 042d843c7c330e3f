/*
 * Stand-in for the Huawei HMS SDK's product detail result,
 * which no registry serves: the fields that the game reads and sets.
 */
package com.huawei.hms.support.api.pay;

import com.huawei.hms.support.api.entity.pay.ProductDetail;
import com.huawei.hms.support.api.entity.pay.ProductFailObject;

import java.util.List;

public class ProductDetailResult {
    public String requestId;
    public List<ProductDetail> productList;
    public List<ProductFailObject> failList;

    public String getRequestId() {
        return requestId;
    }

    public List<ProductDetail> getProductList() {
        return productList;
    }

    public List<ProductFailObject> getFailList() {
        return failList;
    }
}
