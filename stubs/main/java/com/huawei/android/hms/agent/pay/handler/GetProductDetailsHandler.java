/*
 * Stand-in for the Huawei HMS agent's handler type (the HMS agent is not served by a registry).
 */
package com.huawei.android.hms.agent.pay.handler;

import com.huawei.hms.support.api.pay.ProductDetailResult;

public interface GetProductDetailsHandler {
    void onResult(int rstCode, ProductDetailResult result);
}
