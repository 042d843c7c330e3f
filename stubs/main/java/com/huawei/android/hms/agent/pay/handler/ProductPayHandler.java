/*
 * Stand-in for the Huawei HMS agent's handler type (the HMS agent is not served by a registry).
 */
package com.huawei.android.hms.agent.pay.handler;

import com.huawei.hms.support.api.pay.ProductPayResultInfo;

public interface ProductPayHandler {
    void onResult(int rstCode, ProductPayResultInfo result);
}
