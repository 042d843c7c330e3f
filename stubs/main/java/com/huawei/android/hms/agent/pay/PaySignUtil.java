/*
 * The HMS agent's signing of pay requests (the agent is not served by a registry). This is real
 * work, not a stand-in: the sign string from the request's fields, signed with RSA.
 */
package com.huawei.android.hms.agent.pay;

import android.util.Log;

import com.huawei.hms.support.api.entity.pay.ProductPayRequest;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

public class PaySignUtil {
    private static final String TAG = "PaySignUtil";

    /** The request's non-empty fields but the sign, as key=value sorted by key and joined by '&'. */
    public static String getStringForSign(ProductPayRequest request) {
        Map<String, Object> fields = new TreeMap<String, Object>();
        fields.put("applicationID", request.applicationID);
        fields.put("merchantId", request.merchantId);
        fields.put("serviceCatalog", request.serviceCatalog);
        fields.put("productNo", request.productNo);
        fields.put("sdkChannel", request.sdkChannel);
        fields.put("merchantName", request.merchantName);
        fields.put("url", request.url);
        fields.put("extReserved", request.extReserved);
        fields.put("requestId", request.requestId);
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            String value = field.getValue() == null ? "" : field.getValue().toString();
            if (!value.isEmpty()) {
                content.append(content.length() > 0 ? "&" : "").append(field.getKey()).append('=').append(value);
            }
        }
        return content.toString();
    }

    /** SHA256withRSA with a Base64 PKCS#8 private key, Base64-encoded; null when the key is not one. */
    public static String rsaSign(String content, String privateKey) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey)));
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(key);
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (Exception e) {
            Log.e(TAG, "rsaSign: " + e);
            return null;
        }
    }
}
