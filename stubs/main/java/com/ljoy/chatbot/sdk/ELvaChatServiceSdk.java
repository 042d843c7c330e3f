/*
 * Stand-in for the AIHelp customer-service chat SDK, which no registry serves. init checks its
 * arguments and logs the set-up; there is no chat service behind it.
 */
package com.ljoy.chatbot.sdk;

import android.app.Activity;
import android.util.Log;

public class ELvaChatServiceSdk {
    private static final String TAG = "ELvaChatServiceSdk";

    public static void init(Activity activity, String appKey, String domain, String appId) {
        if (activity == null || appKey == null || domain == null || appId == null) {
            throw new IllegalArgumentException("AIHelp init needs an activity, app key, domain and app id");
        }
        // Only logs, where the AIHelp SDK's init would set up its chat service.
        Log.i(TAG, "init " + appId + " at " + domain + " for " + activity.getPackageName());
    }
}
