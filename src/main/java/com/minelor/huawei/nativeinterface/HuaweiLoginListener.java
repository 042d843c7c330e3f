/*
 * Single point where a login's result reaches the native engine; the player fields go through as
 * separate strings, unchanged.
 */
package com.minelor.huawei.nativeinterface;

/**
 * Hands the result of a Huawei login to the native engine.
 */
public class HuaweiLoginListener {
    /**
     * Created on first use; the native methods are instance methods, so they are called on this
     * object.
     */
    private static HuaweiLoginListener instance = null;

    public static HuaweiLoginListener getInstance() {
        if (instance == null) {
            instance = new HuaweiLoginListener();
        }
        return instance;
    }

    public void success(String playerId, String displayName, String playerLevel, String timeStamp, String gameAuthSign) {
        nativeLoginSuccess(playerId, displayName, playerLevel, timeStamp, gameAuthSign);
    }

    public void failed(String error) {
        nativeLoginFailed(error);
    }

    private native void nativeLoginSuccess(String playerId, String displayName, String playerLevel, String timeStamp, String gameAuthSign);

    private native void nativeLoginFailed(String error);
}
