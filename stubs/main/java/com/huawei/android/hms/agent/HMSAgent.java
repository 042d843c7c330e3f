/*
 * Stand-in for the Huawei HMS agent (sign-in, store and billing), which no registry serves and
 * whose service is not here. It calls each handler back as the service would, from the request
 * it was given and from this state: no signed-in player, an empty catalogue and purchases that
 * stay unpaid, unless a test sets them.
 */
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;

import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.android.hms.agent.game.handler.SaveInfoHandler;
import com.huawei.android.hms.agent.pay.handler.GetProductDetailsHandler;
import com.huawei.android.hms.agent.pay.handler.ProductPayHandler;
import com.huawei.hms.support.api.entity.game.GamePlayerInfo;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.ProductDetail;
import com.huawei.hms.support.api.entity.pay.ProductDetailRequest;
import com.huawei.hms.support.api.entity.pay.ProductFailObject;
import com.huawei.hms.support.api.entity.pay.ProductPayRequest;
import com.huawei.hms.support.api.pay.ProductDetailResult;
import com.huawei.hms.support.api.pay.ProductPayResultInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HMSAgent {
    private static final int NO_INIT = -1000;
    public static boolean initialised = false;

    public static boolean init(Application application, Activity activity) {
        initialised = application != null && activity != null;
        return initialised;
    }

    public static void connect(Activity activity, ConnectHandler handler) {
        handler.onConnect(initialised ? 0 : NO_INIT);
    }

    public static void checkUpdate(Activity activity, CheckUpdateHandler handler) {
        handler.onResult(initialised ? 0 : NO_INIT);
    }

    public static class Game {
        private static final int NOT_LOGIN = 7013;
        public static GameUserData player = null;
        public static int failCode = NOT_LOGIN;
        public static GamePlayerInfo savedInfo = null;
        // Kept, as the service keeps it, to tell the game of an account change (onChange).
        public static LoginHandler loginHandler = null;

        public static void login(LoginHandler handler, int forceLogin) {
            loginHandler = handler;
            if (player == null) {
                handler.onResult(failCode, null);
            } else {
                handler.onResult(0, player);
            }
        }

        public static void savePlayerInfo(GamePlayerInfo info, SaveInfoHandler handler) {
            savedInfo = info;
            handler.onResult(initialised ? 0 : NO_INIT);
        }
    }

    public static class Pay {
        private static final int PAY_FAILED = -1;
        private static final int PRODUCT_NOT_EXIST = 40001;
        private static final int PRODUCT_SOME_NOT_EXIST = 40004;
        public static final Map<String, ProductDetail> catalogue = new HashMap<String, ProductDetail>();
        public static int payCode = PAY_FAILED;
        public static ProductDetailRequest detailRequest = null;
        public static ProductPayRequest payRequest = null;

        public static void getProductDetails(ProductDetailRequest request, GetProductDetailsHandler handler) {
            detailRequest = request;
            if (!initialised) {
                handler.onResult(NO_INIT, null);
                return;
            }
            ProductDetailResult result = new ProductDetailResult();
            result.requestId = request.requestId;
            List<ProductDetail> found = new ArrayList<ProductDetail>();
            List<ProductFailObject> missing = new ArrayList<ProductFailObject>();
            for (String productNo : request.productNos.split("\\|")) {
                if (catalogue.containsKey(productNo)) {
                    found.add(catalogue.get(productNo));
                } else {
                    ProductFailObject fail = new ProductFailObject();
                    fail.productNo = productNo;
                    fail.code = PRODUCT_NOT_EXIST;
                    fail.msg = "product " + productNo + " does not exist";
                    missing.add(fail);
                }
            }
            result.productList = found.isEmpty() ? null : found;
            result.failList = missing.isEmpty() ? null : missing;
            handler.onResult(missing.isEmpty() ? 0 : found.isEmpty() ? PRODUCT_NOT_EXIST : PRODUCT_SOME_NOT_EXIST, result);
        }

        /** Only a paid purchase (payCode 0) has a result. */
        public static void productPay(ProductPayRequest request, ProductPayHandler handler) {
            payRequest = request;
            if (payCode != 0) {
                handler.onResult(payCode, null);
                return;
            }
            ProductPayResultInfo result = new ProductPayResultInfo();
            result.productNo = request.productNo;
            result.requestId = request.requestId;
            result.merchantId = request.merchantId;
            result.orderID = "order-" + request.requestId;
            result.time = String.valueOf(System.currentTimeMillis());
            ProductDetail product = catalogue.get(request.productNo);
            if (product != null) {
                result.currency = product.currency;
                result.country = product.country;
            }
            handler.onResult(0, result);
        }
    }
}
