/*
 * Stand-in for the game's native (C++) engine library, which is not here: Robolectric shadows,
 * listed under shadows= in robolectric.properties, of the classes whose native methods run under
 * Robolectric. Each records what the engine was handed, in order, and gives the plain answer
 * that lets the Java code go on; a test may set the engine to refuse typed characters.
 */
package com.minelor.engine;

import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.input.TextInput;
import com.minelor.huawei.nativeinterface.HuaweiGetProductsDetailsListener;
import com.minelor.huawei.nativeinterface.HuaweiLoginListener;
import com.minelor.huawei.nativeinterface.HuaweiPurchaseListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NativeEngine {
    public static final List<String> calls = new CopyOnWriteArrayList<String>();
    public static volatile boolean acceptChanges = true;

    private static void record(String call) {
        calls.add(call);
    }

    @Implements(TextInput.class)
    public static class ShadowTextInput {
        @Implementation
        protected static void initJNI() {
            record("initJNI");
        }

        @Implementation
        protected static void releaseJNI() {
            record("releaseJNI");
        }

        @Implementation
        protected void jniNotifyKeyboardShown(int callFrom, int keyboardHeight) {
            record("jniNotifyKeyboardShown " + callFrom + " " + keyboardHeight);
        }

        @Implementation
        protected void jniNotifyKeyboardHidden() {
            record("jniNotifyKeyboardHidden");
        }

        @Implementation
        protected boolean jniChangeCharacter(String content, int start, int count) {
            record("jniChangeCharacter " + content + " " + start + " " + count);
            // The answer is acceptChanges rather than the engine's own decision; it starts true,
            // so every typed change is taken unless a test sets it false.
            return acceptChanges;
        }

        @Implementation
        protected void jniSendMessage() {
            record("jniSendMessage");
        }

        @Implementation
        protected void jniDidChange() {
            record("jniDidChange");
        }
    }

    @Implements(CommonUtils.class)
    public static class ShadowCommonUtils {
        @Implementation
        protected static void nativeOnCustomEngineEvent(String event, String param) {
            record("onCustomEngineEvent " + event + " " + param);
        }
    }

    @Implements(HuaweiLoginListener.class)
    public static class ShadowHuaweiLoginListener {
        @Implementation
        protected void nativeLoginSuccess(String playerId, String displayName, String playerLevel, String timeStamp,
                                          String gameAuthSign) {
            record("loginSuccess " + playerId + " " + displayName + " " + playerLevel + " " + timeStamp + " " + gameAuthSign);
        }

        @Implementation
        protected void nativeLoginFailed(String error) {
            record("loginFailed " + error);
        }
    }

    @Implements(HuaweiPurchaseListener.class)
    public static class ShadowHuaweiPurchaseListener {
        @Implementation
        protected void nativePurchaseSuccess(String info) {
            record("purchaseSuccess " + info);
        }

        @Implementation
        protected void nativePurchaseFailed(String error, String info) {
            record("purchaseFailed " + error + " " + info);
        }
    }

    @Implements(HuaweiGetProductsDetailsListener.class)
    public static class ShadowHuaweiGetProductsDetailsListener {
        @Implementation
        protected void nativeProductsDetailsSuccess(String details) {
            record("productsDetailsSuccess " + details);
        }

        @Implementation
        protected void nativeProductsDetailsFailed(String error, String details) {
            record("productsDetailsFailed " + error + " " + details);
        }
    }
}
