/*
 * Tests HuaweiApi, the game's bridge to HMS sign-in, player info and billing, against HMSAgent,
 * whose public static fields decide each service answer and keep each request sent. freshService
 * resets that state, HuaweiApi's private mInitSuccess flag and the recorded NativeEngine calls
 * before every test, since all of them are static and would otherwise carry over. Each test sets a
 * player, failure code, catalogue or pay code, calls HuaweiApi, and then reads the strings
 * HuaweiApi hands the engine, the request it built or its log lines under the tag HuaweiApi.
 */
package com.minelor.huawei;

import android.app.Activity;
import android.util.Base64;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.pay.PaySignUtil;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.ProductDetail;
import com.huawei.hms.support.api.entity.pay.ProductPayRequest;
import com.minelor.engine.NativeEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HuaweiApiTest {
    private Activity activity;

    @Before
    public void freshService() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Reset by reflection because the field is private, so each test starts uninitialised, as
        // loginErrors and purchaseErrors expect.
        ReflectionHelpers.setStaticField(HuaweiApi.class, "mInitSuccess", false);
        HMSAgent.initialised = false;
        HMSAgent.Game.player = null;
        // These match HMSAgent's own defaults: the not-signed-in failure code and an unpaid
        // purchase.
        HMSAgent.Game.failCode = 7013;
        HMSAgent.Pay.catalogue.clear();
        HMSAgent.Pay.payCode = -1;
        NativeEngine.calls.clear();
    }

    private void init() {
        HuaweiApi.init(activity, "app1", "merchant1", "Sea Studio");
    }

    private static boolean logged(String text) {
        // Compares whole messages, so a one-character change in HuaweiApi's wording fails the
        // test.
        return ShadowLog.getLogsForTag("HuaweiApi").stream().anyMatch(log -> log.msg.equals(text));
    }

    private static String ext(String json) {
        // Android's Base64.DEFAULT wraps lines at 76 characters and ends with a newline, so
        // purchase is fed Base64 that contains line breaks.
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
    }

    @Test
    public void initStartsAgentOnceAndRejectsMissingArguments() {
        init();
        // initialize is true once both connect and checkUpdate have answered 0. The second init
        // only logs that it was already done.
        assertTrue(HuaweiApi.initialize());
        assertTrue(logged("onConnect: connect to huawei service end. ret is [0]"));
        assertTrue(logged("check update, result = 0"));
        init();
        assertTrue(logged("initialize: Huawei Api has already initialized!"));

        // An empty appId counts as missing just as null does. A null second string also throws
        // NullPointerException.
        assertEquals("Main activity cannot be null!",
                assertThrows(NullPointerException.class, () -> HuaweiApi.init(null, "a", "m", "c")).getMessage());
        assertEquals("appId or cpId or cpName cannot be null!",
                assertThrows(NullPointerException.class, () -> HuaweiApi.init(activity, "", "m", "c")).getMessage());
        assertThrows(NullPointerException.class, () -> HuaweiApi.init(activity, "a", null, "c"));
    }

    @Test
    public void loginHandsSignedInPlayerToEngine() {
        init();
        GameUserData player = new GameUserData();
        player.playerId = "p1";
        player.displayName = "Alice";
        player.playerLevel = 7;
        player.isAuth = 1;
        player.ts = "1700000000";
        player.gameAuthSign = "sig";
        HMSAgent.Game.player = player;

        HuaweiApi.login();
        // onChange is the account-change callback kept from login. It leads to a second, identical
        // loginSuccess.
        HMSAgent.Game.loginHandler.onChange();

        // The fields sent are playerId, displayName, playerLevel, ts and gameAuthSign, in that
        // order. isAuth is not sent.
        assertEquals(Collections.nCopies(2, "loginSuccess p1 Alice 7 1700000000 sig"), NativeEngine.calls);
    }

    @Test
    public void loginErrors() {
        HuaweiApi.login();
        // Before init, login fails at once with HMSAGENT_NO_INIT, without asking the service.
        assertEquals(Collections.singletonList("loginFailed HMSAGENT_NO_INIT"), NativeEngine.calls);
        NativeEngine.calls.clear();
        init();
        GameUserData unauthorised = new GameUserData();
        unauthorised.isAuth = 0;
        HMSAgent.Game.player = unauthorised;
        HuaweiApi.login();
        // A player whose isAuth is 0 gets neither loginSuccess nor loginFailed.
        assertTrue(NativeEngine.calls.isEmpty());

        HMSAgent.Game.player = null;
        for (int code : new int[]{7013, -1, -1005, 12345}) {
            HMSAgent.Game.failCode = code;
            HuaweiApi.login();
        }
        // Each failure code maps to a name: 7013 to GAME_NOT_LOGIN, -1 to GMAE_STATE_FAILED and
        // -1005 to ON_ACTIVITY_RESULT_ERROR. Any other code, such as 12345, maps to ERROR_UNKNOWN.
        assertEquals(Arrays.asList("loginFailed GAME_NOT_LOGIN", "loginFailed GMAE_STATE_FAILED",
                "loginFailed ON_ACTIVITY_RESULT_ERROR", "loginFailed ERROR_UNKNOWN"), NativeEngine.calls);
    }

    @Test
    public void productDetailsSplitIntoFoundAndMissing() {
        init();
        ProductDetail gold = new ProductDetail();
        gold.productNo = "gold_100";
        gold.productName = "100 Gold";
        gold.productDesc = "A bag of gold";
        gold.price = "0.99";
        gold.currency = "EUR";
        gold.country = "DE";
        HMSAgent.Pay.catalogue.put("gold_100", gold);

        assertTrue(HuaweiApi.getProductsDetails(Arrays.asList("gold_100", "gem_5")));

        // The ids are joined with | and sent with the app and merchant ids from init and a
        // 22-digit requestId.
        assertEquals("gold_100|gem_5", HMSAgent.Pay.detailRequest.productNos);
        assertEquals("app1", HMSAgent.Pay.detailRequest.applicationID);
        assertEquals("merchant1", HMSAgent.Pay.detailRequest.merchantId);
        assertTrue(HMSAgent.Pay.detailRequest.requestId.matches("\\d{22}"));
        // One found and one missing product produce two engine calls. Found details go out as a
        // JSON array of productNo, price, currency, productName, productDesc and country. Missing
        // ones carry the service's fail message as errorDesc.
        assertEquals(Arrays.asList("productsDetailsSuccess [{\"productNo\":\"gold_100\",\"price\":\"0.99\","
                        + "\"currency\":\"EUR\",\"productName\":\"100 Gold\",\"productDesc\":\"A bag of gold\",\"country\":\"DE\"}]",
                "productsDetailsFailed ERROR_PRODUCT_DETAILS_FAILED [{\"productNo\":\"gem_5\","
                        + "\"errorDesc\":\"product gem_5 does not exist\"}]"), NativeEngine.calls);
    }

    @Test
    public void productDetailsErrors() {
        List<String> tooMany = new ArrayList<String>(Collections.nCopies(21, "gold_100"));
        // Null, an empty list and 21 ids all return false and send nothing to the engine.
        assertFalse(HuaweiApi.getProductsDetails(null));
        assertFalse(HuaweiApi.getProductsDetails(new ArrayList<String>()));
        assertFalse(HuaweiApi.getProductsDetails(tooMany));
        assertTrue(NativeEngine.calls.isEmpty());

        // Without init the call still returns true. The service's not-initialised answer becomes
        // productsDetailsFailed ERROR_UNKNOWN with an empty array.
        assertTrue(HuaweiApi.getProductsDetails(Arrays.asList("gold_100")));
        assertEquals(Arrays.asList("productsDetailsFailed ERROR_UNKNOWN []"), NativeEngine.calls);
    }

    @Test
    public void purchaseSendsSignedRequestAndReportsResult() {
        init();
        String ext = ext("{\"requestId\":\"r1\",\"callbackUrl\":\"https://pay.example/cb\",\"extReserved\":\"x\"}");

        // Even an unpaid purchase returns true, since the return value only says that the request
        // was sent.
        assertTrue(HuaweiApi.purchase("gold_100", ext));
        ProductPayRequest request = HMSAgent.Pay.payRequest;
        // The app and merchant ids and the merchant name come from init. The service catalogue X6
        // and sdkChannel 1 are fixed. url, extReserved and requestId come from the decoded ext
        // JSON's callbackUrl, extReserved and requestId.
        assertEquals(Arrays.asList("app1", "merchant1", "X6", "gold_100", "1", "Sea Studio", "https://pay.example/cb", "x", "r1"),
                Arrays.asList(request.applicationID, request.merchantId, request.serviceCatalog, request.productNo,
                        String.valueOf(request.sdkChannel), request.merchantName, request.url, request.extReserved,
                        request.requestId));
        // The code's key is a placeholder, not a key, so there is no signature.
        assertNull(request.sign);

        HMSAgent.Pay.payCode = 0;
        assertTrue(HuaweiApi.purchase("gold_100", ext));
        HMSAgent.Pay.payCode = 30002;
        assertTrue(HuaweiApi.purchase("gold_100", ext));
        String fromRequest = "{\"productId\":\"gold_100\",\"requestId\":\"r1\",\"orderId\":\"\",\"currency\":\"\","
                + "\"country\":\"\",\"merchantId\":\"merchant1\",\"sign\":\"\",\"timeStamp\":\"\"}";
        // The default pay code -1 gives PAY_STATE_FAILED, with the result JSON built from the
        // request and empty strings for fields only a paid result holds.
        assertEquals("purchaseFailed PAY_STATE_FAILED " + fromRequest, NativeEngine.calls.get(0));
        assertTrue(NativeEngine.calls.get(1).startsWith(
                "purchaseSuccess {\"productId\":\"gold_100\",\"requestId\":\"r1\",\"orderId\":\"order-r1\","));
        // Code 0 reports the service's result, with orderId order-r1. Code 30002 is also reported
        // as purchaseSuccess, but filled from the request like the failure.
        assertEquals("purchaseSuccess " + fromRequest, NativeEngine.calls.get(2));
    }

    @Test
    public void purchaseErrors() {
        String ext = ext("{\"requestId\":\"r1\"}");
        // Before init, purchase returns false.
        assertFalse(HuaweiApi.purchase("gold_100", ext));
        init();
        // A null or empty product id, a null ext, and ext that decodes to non-JSON all return
        // false. Text that is not Base64 at all throws IllegalArgumentException from the decoder
        // instead.
        assertFalse(HuaweiApi.purchase(null, ext));
        assertFalse(HuaweiApi.purchase("", ext));
        assertFalse(HuaweiApi.purchase("gold_100", null));
        assertFalse(HuaweiApi.purchase("gold_100", ext("not json")));
        assertThrows(IllegalArgumentException.class, () -> HuaweiApi.purchase("gold_100", "abcde"));
        assertTrue(NativeEngine.calls.isEmpty());
    }

    @Test
    public void paySignIsSortedFieldsSignedWithRsa() throws Exception {
        ProductPayRequest request = new ProductPayRequest();
        request.productNo = "gold_100";
        request.applicationID = "app1";
        request.sdkChannel = 1;
        request.url = "";
        String content = PaySignUtil.getStringForSign(request);
        // Fields are sorted by name and joined as name=value with &. Empty fields such as url are
        // left out, and so are unset ones.
        assertEquals("applicationID=app1&productNo=gold_100&sdkChannel=1", content);

        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // The private key is passed as standard Base64 of its PKCS#8 encoding. The result is a
        // SHA256withRSA signature in Base64, which checks out against the public key.
        String sign = PaySignUtil.rsaSign(content,
                java.util.Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded()));
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(keys.getPublic());
        verifier.update(content.getBytes(StandardCharsets.UTF_8));
        assertTrue(verifier.verify(java.util.Base64.getDecoder().decode(sign)));
        // Key text that cannot be read as a key gives null instead of an exception.
        assertNull(PaySignUtil.rsaSign(content, "YOUR_RSA_PRIVATE_KEY"));
    }

    @Test
    public void userInfoIsSavedWithEmptyFieldsLogged() {
        init();
        // All four values, the empty one included, are saved unchanged. The empty one only causes
        // a log line that joins all four with spaces.
        HuaweiApi.setUserInfo("12", "knight", "east", "");
        assertEquals(Arrays.asList("12", "knight", "east", ""), Arrays.asList(HMSAgent.Game.savedInfo.rank,
                HMSAgent.Game.savedInfo.role, HMSAgent.Game.savedInfo.area, HMSAgent.Game.savedInfo.sociaty));
        assertTrue(logged("setUserInfo: params cannot be null!12 knight east "));
        assertTrue(logged("onResult: save player info rst [0]"));
        HuaweiApi.destroy();
        // destroy logs its message with an empty suffix.
        assertTrue(logged("destroy: "));
    }
}
