/*
 * Holds the market SDK keys as static strings and passes the tracker ones on to its set-up.
 */
package com.minelor.engine.utils.sdk;

import android.app.Activity;

/**
 * The market SDKs' keys, set from the strings at start-up, and their set-up.
 */
public class CommonMarketSDKUtils {
    public static String FLURRY_API_KEY = "";
    public static String UMENG_API_KEY = "";
    public static String ADVERTISER_ID = "";
    public static String CONVERSION_KEY = "";
    public static String SUBAO_GUID = "";

    /**
     * The tracker's keys are passed in, so onCreate supplies them from these fields.
     */
    public static void initMobileAppTrackerManager(Activity activity, String advertiserId, String conversionKey) {
        MobileAppTrackerManager.getInstance().init(activity, advertiserId, conversionKey);
    }
}
