/*
 * Connects the game to the HMSAgent library for setup, product lookup, in-app purchase, login and
 * player-info upload, using only static methods over shared static state. init must run first: it
 * checks and stores the activity and ids, fills the code-to-name maps and starts HMSAgent once,
 * setting mInitSuccess. Each request method builds an HMSAgent request from the stored ids and
 * returns as soon as the request is handed off. The asynchronous outcome is reported later through
 * the singleton listener of the matching nativeinterface class. Failure codes become names by
 * lookup in the maps, with ERROR_UNKNOWN as the fallback.
 */
package com.minelor.huawei;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.android.hms.agent.game.handler.SaveInfoHandler;
import com.huawei.android.hms.agent.pay.PaySignUtil;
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
import com.minelor.huawei.nativeinterface.HuaweiGetProductsDetailsListener;
import com.minelor.huawei.nativeinterface.HuaweiLoginListener;
import com.minelor.huawei.nativeinterface.HuaweiPurchaseListener;

import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in static fields, so one configuration serves the whole process and every method
 * is called without an instance.
 */
public class HuaweiApi {
    private static final String TAG = HuaweiApi.class.getSimpleName();

    /**
     * Set only after HMSAgent.init returns true; it gates purchase and login and makes later init
     * calls skip the library setup.
     */
    private static boolean mInitSuccess = false;
    /**
     * Activity handed to HMSAgent.init, connect and checkUpdate; init stores it before the id
     * checks run.
     */
    private static Activity mMainActivity = null;
    /**
     * The app and merchant ids are copied into every product-detail and pay request; mCpName
     * becomes the pay request's merchantName.
     */
    private static String mAppId;
    private static String mMerchantId;
    private static String mCpName;
    /**
     * Private key passed to PaySignUtil.rsaSign when signing each pay request built by
     * createProductPayRequest.
     */
    private static String mPrivKey = "YOUR_RSA_PRIVATE_KEY";
    private static String mPubKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAu/Onq/mjrI/IWyKLRlPREItS5AZ9FQ2qRw/PxI0bXtmZCSDSYbCWFA6y41U5qv/AuQ8YXxABoSrfv63/owNYtP+8APAq65gXRWUCwB1Aq9f0KT8Z1A0CgJ5pFC4NWKZbWjV0D6ciSm7gIcQeKsblpY7l5/Q2lsGxgKd9I8+e1XftfHkAmlARbc2G85WmytwJt985rmP3RNnZ2mi41+ZWxDuhnJss7axLpVB+vBqw0sk4sE9YKkc58fza1sPJo5bTxzjuPkDG8G6GU51iHyDzfXcQ2poZVyXJBlYnzUj52dHXEs+k0OkSss+WDo3xkwQTi74r/bJa6vUtn/5aVLg2twIDAQAB";

    /**
     * General result codes to names; the fallback lookup for purchase and login failures.
     */
    private static HashMap<Integer, String> mErrorCode = new HashMap<>();
    /**
     * Pay result codes to names, checked first when a purchase fails.
     */
    private static HashMap<Integer, String> mPayErrorCode = new HashMap<>();
    /**
     * Game result codes to names, checked first when login fails.
     */
    private static HashMap<Integer, String> mGameStatusCode = new HashMap<>();

    /**
     * Must be called before the other methods. It throws NullPointerException for a null activity
     * or any null or empty id, leaving the maps and HMSAgent untouched in that case. The maps are
     * filled with put on every call, so repeating init overwrites entries rather than adding to
     * them.
     */
    public static void init(Activity activity, String appId, String merchantId, String cpName) {
        Log.d(TAG, "init: Initialize HuaweiApi");

        if (activity == null) {
            throw new NullPointerException("Main activity cannot be null!");
        }
        mMainActivity = activity;

        if (appId == null || merchantId == null || cpName == null ||
                appId.isEmpty() || merchantId.isEmpty() || cpName.isEmpty()) {
            throw new NullPointerException("appId or cpId or cpName cannot be null!");
        }

        mAppId = appId;
        mMerchantId = merchantId;
        mCpName = cpName;

        mErrorCode.put(0, "HMSAGENT_SUCCESS");
        mErrorCode.put(-1000, "HMSAGENT_NO_INIT");
        mErrorCode.put(-1001, "NO_ACTIVITY_FOR_USE");
        mErrorCode.put(-1002, "RESULT_IS_NULL");
        mErrorCode.put(-1003, "STATUS_IS_NULL");
        mErrorCode.put(-1004, "START_ACTIVITY_ERROR");
        mErrorCode.put(-1005, "ON_ACTIVITY_RESULT_ERROR");
        mErrorCode.put(-1006, "REQUEST_REPEATED");
        mErrorCode.put(-1007, "APICLIENT_TIMEOUT");
        mErrorCode.put(-1008, "CALL_EXCEPTION");
        mErrorCode.put(-1009, "EMPTY_PARAM");

        mPayErrorCode.put(0, "PAY_STATE_SUCCESS");
        mPayErrorCode.put(-1, "PAY_STATE_FAILED");
        mPayErrorCode.put(30000, "PAY_STATE_CANCEL");
        mPayErrorCode.put(30099, "PAY_STATE_ERROR");
        mPayErrorCode.put(30001, "PAY_STATE_PARAM_ERROR");
        mPayErrorCode.put(30002, "PAY_STATE_TIME_OUT");
        mPayErrorCode.put(30005, "PAY_STATE_NET_ERROR");
        mPayErrorCode.put(30006, "PAY_OTHER_ERROR");
        mPayErrorCode.put(30011, "PAY_STATE_NO_SUPPORT");
        mPayErrorCode.put(30012, "ORDER_STATUS_HANDLING");
        mPayErrorCode.put(30013, "ORDER_STATUS_UNTREATED");
        mPayErrorCode.put(30101, "PAY_GAME_ACCOUNT_ERROR");
        mPayErrorCode.put(30102, "PAY_GAME_REALNAME_ERROR");
        mPayErrorCode.put(40001, "PRODUCT_NOT_EXIST");
        mPayErrorCode.put(40002, "PRODUCT_AUTHENTICATION_FAILED");
        mPayErrorCode.put(40003, "PRODUCT_SERVER_INTERNAL_EXCEPTION");
        mPayErrorCode.put(40004, "PRODUCT_SOME_NOT_EXIST");

        mGameStatusCode.put(0, "GAME_STATE_SUCCESS");
        mGameStatusCode.put(-1, "GMAE_STATE_FAILED");
        mGameStatusCode.put(7000, "GAME_STATE_CONTINUE_INTENT");
        mGameStatusCode.put(7001, "GAME_STATE_ERROR");
        mGameStatusCode.put(7002, "GAME_STATE_NETWORK_ERROR");
        mGameStatusCode.put(7003, "GAME_STATE_USER_CANCEL");
        mGameStatusCode.put(7004, "GAME_STATE_USER_CANCEL_LOGIN");
        mGameStatusCode.put(7005, "GAME_STATE_PARAM_ERROR");
        mGameStatusCode.put(7006, "GAME_STATE_NO_SUPPORT");
        mGameStatusCode.put(7007, "GAME_STATE_CONTINUE");
        mGameStatusCode.put(7012, "GAME_STATE_CALL_REPEAT");
        mGameStatusCode.put(7009, "GAME_STATE_NEED_PROTOCOL");
        mGameStatusCode.put(7013, "GAME_NOT_LOGIN");
        mGameStatusCode.put(7014, "GAME_STATE_DISAGREE_PROTOCOL");
        mGameStatusCode.put(7010, "GAME_STATE_NOT_SUPPORT");
        mGameStatusCode.put(7011, "GAME_STATE_REGISTER_FAIL");
        mGameStatusCode.put(7015, "GAME_STATE_NOT_REGISTER");

        // Library setup is attempted only after every argument check has passed.
        initInMainThread();
    }

    /**
     * Initialises HMSAgent with the stored activity and its application, then connects and checks
     * for updates; both results are only logged. A false return leaves mInitSuccess false, so the
     * next init call tries again. A NullPointerException is printed rather than passed to the
     * caller.
     */
    private static void initInMainThread() {
        if (mInitSuccess) {
            Log.d(TAG, "initialize: Huawei Api has already initialized!");
            return;
        }

        try {
            boolean ret = HMSAgent.init(mMainActivity.getApplication(), mMainActivity);
            if (ret) {
                mInitSuccess = true;
                Log.d(TAG, "Initialize huawei HMSAgent success!");
                HMSAgent.connect(mMainActivity, new ConnectHandler() {
                    @Override
                    public void onConnect(int rst) {
                        Log.d(TAG, "onConnect: " + "connect to huawei service end. ret is [" + rst + "]");
                    }
                });
                HMSAgent.checkUpdate(mMainActivity, new CheckUpdateHandler() {
                    @Override
                    public void onResult(int rtnCode) {
                        Log.d(TAG, "check update, result = " + rtnCode);
                    }
                });
            } else {
                Log.e(TAG, "Initialize huawei HMSAgent Fail!");
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the init flag only; it does not start initialisation.
     */
    public static boolean initialize() {
        return mInitSuccess;
    }

    /**
     * Returns false without sending a request for a null list, an empty list or one over 20 ids.
     * It returns true once the request is handed to HMSAgent, and the details arrive later through
     * HuaweiGetProductsDetailsListener.
     */
    public static boolean getProductsDetails(List<String> productIds) {
        Log.d(TAG, "getProductsDetails: " + productIds);

        if (productIds == null || productIds.isEmpty()) {
            Log.e(TAG, "getProductsDetails: params cannot be null or empty!");
            return false;
        }

        if (productIds.size() > 20) {
            Log.e(TAG, "getProductsDetails: 20 item support one time.");
            return false;
        }

        // Joins the ids with '|' and no trailing separator: ["a", "b", "c"] gives "a|b|c".
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < productIds.size(); ++i) {
            stringBuilder.append(productIds.get(i));
            if (i < productIds.size() - 1) {
                stringBuilder.append("|");
            }
        }

        final ProductDetailRequest request = new ProductDetailRequest();
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        // The request id is the 17-digit timestamp plus five digits from the random number, folded
        // into 0..99999. A nextInt() of -1234567 gives -34567 after %, then 34567 after negation,
        // so the id ends in "34567"; 42 is padded to "00042". Even Integer.MIN_VALUE folds to
        // -83648, so negation cannot overflow.
        int randomInt = new SecureRandom().nextInt() % 100000;
        randomInt = randomInt < 0 ? -randomInt : randomInt;
        String requestId = String.format("%s%05d", df.format(new Date()), randomInt);
        request.applicationID = mAppId;
        request.merchantId = mMerchantId;
        request.requestId = requestId;
        request.productNos = stringBuilder.toString();
        HMSAgent.Pay.getProductDetails(request, new GetProductDetailsHandler() {
            @Override
            public void onResult(int rstCode, ProductDetailResult requestResult) {
                // A non-null result may trigger both success and failed. success fires whenever
                // the product list is present, even if it is empty, and failed fires whenever the
                // fail list is present, so the listener must expect two callbacks for one request.
                if (requestResult != null) {
                    Log.d(TAG, "getProductDetails: getRequestId=" + requestResult.getRequestId() + " rstCode=" + rstCode);
                    List<HuaweiProductDetails> success = new ArrayList<HuaweiProductDetails>();
                    List<ProductDetail> productList = requestResult.getProductList();
                    if (productList != null) {
                        for (int i = 0; i < productList.size(); i++) {
                            ProductDetail pd = productList.get(i);
                            Log.d(TAG, "getProductDetails: No=" + pd.getProductNo()
                                    + "\n Title=" + pd.getProductName()
                                    + "\n Desc=" + pd.getProductDesc()
                                    + "\n Price=" + pd.getPrice() + "\n");
                            HuaweiProductDetails detail = new HuaweiProductDetails();
                            detail.setProductNo(pd.getProductNo()).setPrice(pd.getPrice()).setCurrency(pd.getCurrency()).
                            setProductName(pd.getProductName()).setProductDesc(pd.getProductDesc()).setCountry(pd.getCountry());
                            success.add(detail);
                        }
                        HuaweiGetProductsDetailsListener.getInstance().success(success);
                    }

                    List<ProductFailObject> failList = requestResult.getFailList();
                    List<HuaweiProductDetails> failed = new ArrayList<HuaweiProductDetails>();
                    if (failList != null) {
                        for (int j = 0; j < failList.size(); j++) {
                            ProductFailObject pd = failList.get(j);
                            Log.d(TAG, "getProductDetailsFail: No=" + pd.getProductNo()
                                    + "  rstCode=" + pd.getCode()
                                    + "  msg=" + pd.getMsg() + "\n");
                            HuaweiProductDetails detail = new HuaweiProductDetails();
                            // Failed entries carry only the product number and the server message.
                            detail.setProductNo(pd.getProductNo()).setErrorDesc(pd.getMsg());
                            failed.add(detail);
                        }
                        HuaweiGetProductsDetailsListener.getInstance().failed("ERROR_PRODUCT_DETAILS_FAILED", failed);
                    }
                } else {
                    // Without a result there is nothing to report per product, so failed gets an
                    // empty list.
                    Log.e(TAG, "getProductDetails: error=" + rstCode + "\n");
                    List<HuaweiProductDetails> failed = new ArrayList<HuaweiProductDetails>();
                    HuaweiGetProductsDetailsListener.getInstance().failed("ERROR_UNKNOWN", failed);
                }
            }
        });
        return true;
    }

    /**
     * extUserData must be Base64-encoded JSON as read by createProductPayRequest; an empty string
     * passes this check, but it makes the builder return null and this method return false.
     * Returns true once the pay request is handed off, and the outcome arrives through
     * HuaweiPurchaseListener.
     */
    public static boolean purchase(String productId, String extUserData) {
        if (productId == null || productId.isEmpty() || extUserData == null) {
            Log.e(TAG, "purchase: params cannot be null or empty!");
            return false;
        }

        if (!mInitSuccess) {
            Log.e(TAG, "the channel didn't initialize");
            return false;
        }

        Log.d(TAG, "try purchase: productId = " + productId + ", extUserData = " + extUserData);
        final ProductPayRequest request = createProductPayRequest(productId, extUserData);
        if (request == null) {
            Log.e(TAG, "purchase: createProductPayRequest failed! Stop purchase!");
            return false;
        }

        HMSAgent.Pay.productPay(request, new ProductPayHandler() {
            @Override
            public void onResult(int rstCode, ProductPayResultInfo productPayResultInfo) {
                Log.d(TAG, "purchase result = " + rstCode);

                // The listener always gets a HuaweiPurchaseInfo. Without a result object, it is
                // filled from the request, with empty strings for the fields only the result
                // supplies.
                HuaweiPurchaseInfo info = new HuaweiPurchaseInfo();
                if (productPayResultInfo != null) {
                    Log.d(TAG, "copy purchase info from result");
                    info.setProductId(productPayResultInfo.getProductNo());
                    info.setRequestId(productPayResultInfo.getRequestId());
                    info.setOrderId(productPayResultInfo.getOrderID());
                    info.setCurrency(productPayResultInfo.getCurrency());
                    info.setCountry(productPayResultInfo.getCountry());
                    info.setMerchantId(productPayResultInfo.getMerchantId());
                    info.setSign(productPayResultInfo.getSign());
                    info.setTimeStamp(productPayResultInfo.getTime());
                } else {
                    Log.d(TAG, "purchase result is null, try best to fill data");
                    info.setProductId(productId);
                    info.setRequestId(request.requestId);
                    info.setOrderId("");
                    info.setCurrency("");
                    info.setCountry("");
                    info.setMerchantId(mMerchantId);
                    info.setSign("");
                    info.setTimeStamp("");
                }

                // Code 0 and the codes -1005, 30002 and 30005 (named ON_ACTIVITY_RESULT_ERROR,
                // PAY_STATE_TIME_OUT and PAY_STATE_NET_ERROR in the maps) all go to success with
                // the same info; every other code goes to failed with its name.
                if (rstCode == 0) {
                    HuaweiPurchaseListener.getInstance().success(info);
                } else if (rstCode == -1005 ||
                        rstCode == 30002 ||
                        rstCode == 30005) {
                    HuaweiPurchaseListener.getInstance().success(info);
                } else {
                    // Pay codes are looked up before general codes, and a code in neither map is
                    // reported as ERROR_UNKNOWN: 30000 becomes PAY_STATE_CANCEL, -1007 becomes
                    // APICLIENT_TIMEOUT.
                    String errorMsg = "ERROR_UNKNOWN";
                    if (mPayErrorCode.containsKey(rstCode)) {
                        errorMsg = mPayErrorCode.get(rstCode);
                    } else if (mErrorCode.containsKey(rstCode)) {
                        errorMsg = mErrorCode.get(rstCode);
                    }
                    HuaweiPurchaseListener.getInstance().failed(errorMsg, info);
                }
            }
        });
        return true;
    }

    /**
     * Decodes ext from Base64, reads requestId, callbackUrl and extReserved from the JSON, and
     * builds a signed pay request from them plus the stored ids. Missing keys read as empty
     * strings through optString, while malformed JSON returns null, which purchase treats as
     * failure. For example, ext decoding to {"requestId":"r1","extReserved":"x"} yields requestId
     * r1, extReserved x and an empty url.
     */
    private static ProductPayRequest createProductPayRequest(String productId, String ext) {
        Log.d(TAG, "createProductPayRequest: productId is [" + productId + "], extUserData is [" + ext + "]");

        String requestId, callbackUrl, extReserved;
        try {
            JSONObject json = new JSONObject(new String(Base64.decode(ext, Base64.DEFAULT)));
            requestId = json.optString("requestId");
            callbackUrl = json.optString("callbackUrl");
            extReserved = json.optString("extReserved");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        Log.d(TAG, "createProductPayRequest: requestId is [" + requestId + "], callbackUrl is [" + callbackUrl + "], extReserved is [" + extReserved + "]");

        if (requestId.equals("")) {
            Log.e(TAG, "createProductPayRequest: requestId cannot be null! requestId is [" + requestId + "]");
        }

        ProductPayRequest request = new ProductPayRequest();
        request.applicationID = mAppId;
        request.merchantId = mMerchantId;
        request.serviceCatalog = "X6";

        request.productNo = productId;
        request.sdkChannel = 1;
        request.merchantName = mCpName;
        request.url = callbackUrl;
        request.extReserved = extReserved;
        request.requestId = requestId;
        // Signing must come after every other field is set, because getStringForSign reads them
        // from the request; the sign field is set last.
        String stringSign = PaySignUtil.rsaSign(PaySignUtil.getStringForSign(request), mPrivKey);
        request.sign = stringSign;
        return request;
    }

    /**
     * Without a successful init, this reports HMSAGENT_NO_INIT to HuaweiLoginListener. Otherwise
     * HMSAgent.Game.login runs: its onChange callback starts login over, and onResult reports
     * success or a named failure.
     */
    public static void login() {
        Log.d(TAG, "login: ");
        if (!mInitSuccess) {
            if (initialize()) {
                login();
            } else {
                HuaweiLoginListener.getInstance().failed("HMSAGENT_NO_INIT");
            }
        } else {
            HMSAgent.Game.login(new LoginHandler() {
                @Override
                public void onChange() {
                    HuaweiApi.login();
                }
                @Override
                public void onResult(int retCode, GameUserData userData) {
                    // The catch turns a null userData on code 0 into an ERROR_NULL_POINTER failure
                    // instead of an exception escaping the callback.
                    try {
                        if (retCode == 0) {//retCode==0则为成功
                            // Only an authenticated result (isAuth 1) reaches the listener; any
                            // other value is logged and no callback fires.
                            if (userData.getIsAuth() == 1) {
                                Log.d(TAG, "onResult: login huawei service success. playerId is [" + userData.getPlayerId() +
                                        "], displayName is [" + userData.getDisplayName() + "], playerLevel is [" + userData.getPlayerLevel() +
                                        "], timeStamp is [" + userData.getTs() + "]");
                                String playerId = userData.getPlayerId();
                                String displayName = userData.getDisplayName();
                                int playerLevel = userData.getPlayerLevel();
                                String timeStamp = userData.getTs();
                                String gameAuthSign = userData.getGameAuthSign();
                                // The player level is passed as a decimal string, so 12 becomes
                                // "12".
                                HuaweiLoginListener.getInstance().success(playerId, displayName, playerLevel + "", timeStamp, gameAuthSign);
                            } else {
                                Log.d(TAG, "onResult: login huawei service success. BUT isAuth is 0!");
                            }
                        } else {
                            // Game codes are looked up before general codes: 7003 maps to
                            // GAME_STATE_USER_CANCEL, -1000 to HMSAGENT_NO_INIT.
                            if (mGameStatusCode.containsKey(retCode)) {
                                HuaweiLoginListener.getInstance().failed(mGameStatusCode.get(retCode));
                            } else if (mErrorCode.containsKey(retCode)) {
                                HuaweiLoginListener.getInstance().failed(mErrorCode.get(retCode));
                            } else {
                                HuaweiLoginListener.getInstance().failed("ERROR_UNKNOWN");
                            }
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        HuaweiLoginListener.getInstance().failed("ERROR_NULL_POINTER");
                    }

                }
            }, 1);
        }
    }

    /**
     * Copies the four strings into a GamePlayerInfo and submits it through HMSAgent. The save
     * result is only logged and no listener is told.
     */
    public static void setUserInfo(String rank, String role, String area, String sociaty) {
        if (rank == null || role == null || area == null || sociaty == null ||
                rank.isEmpty() || role.isEmpty() || area.isEmpty() || sociaty.isEmpty()) {
            Log.e(TAG, "setUserInfo: params cannot be null!" + rank + " " + role + " " + area + " " + sociaty);
        }
        GamePlayerInfo gameInfo = new GamePlayerInfo();
        gameInfo.rank = rank; // 玩家位阶
        gameInfo.role = role; // 玩家角色
        gameInfo.area = area; // 玩家大区
        gameInfo.sociaty = sociaty; // 公会名称
        HMSAgent.Game.savePlayerInfo(gameInfo, new SaveInfoHandler() { // 提交玩家信息
            @Override
            public void onResult(int rst) {
                Log.d(TAG, "onResult: save player info rst [" + rst + "]");
            }
        });
    }

    /**
     * Only logs. mInitSuccess and the stored activity and ids are kept, so a later init call skips
     * HMSAgent setup.
     */
    public static void destroy() {
        Log.d(TAG, "destroy: ");
    }

}
