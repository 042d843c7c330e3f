/*
 * Stand-in for the MAT attribution service's SDK, which no registry serves. It keeps the
 * sessions reported in memory and logs them instead of sending them to the service.
 */
package com.mobileapptracker;

import android.content.Context;
import android.util.Log;

public class MobileAppTracker {
    private static final String TAG = "MobileAppTracker";
    private final String advertiserId;
    private int sessions = 0;

    private MobileAppTracker(String advertiserId) {
        this.advertiserId = advertiserId;
    }

    public static MobileAppTracker init(Context context, String advertiserId, String conversionKey) {
        Log.i(TAG, "init " + context.getPackageName() + " advertiser " + advertiserId + " key " + conversionKey);
        return new MobileAppTracker(advertiserId);
    }

    public void measureSession() {
        // Counted and logged only, where the MAT SDK would report each session to its servers.
        sessions++;
        Log.i(TAG, "session " + sessions + " measured for advertiser " + advertiserId);
    }
}
