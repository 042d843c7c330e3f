/*
 * Collects string parameters for one Flurry event and logs it under the name given when sent. The
 * log line pairs the name and parameters with the status Flurry returned, which the tests read.
 */
package com.minelor.engine.flurry;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;
import com.minelor.engine.utils.system.DebugUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * One Flurry event: its parameters are collected, then it is logged under a name.
 */
public class FlurryEvent {
    private static final String TAG = "FlurryEvent";
    /**
     * A second addEvent with the same key replaces the earlier value.
     */
    private final Map<String, String> mParams = new HashMap<String, String>();

    public void addEvent(String key, String value) {
        mParams.put(key, value);
    }

    public void sendEvent(String eventName) {
        // Sends the parameters as they are now; the same object can be sent again, with what it
        // has by then.
        FlurryEventRecordStatus status = FlurryAgent.logEvent(eventName, mParams);
        DebugUtil.LogInfo(TAG, eventName + " " + mParams + ": " + status);
    }
}
