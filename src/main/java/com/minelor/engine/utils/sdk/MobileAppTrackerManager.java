/*
 * Lazily created single holder of the MobileAppTracker instance. init must run before
 * reEngagement, as onCreate orders it, and each later init replaces the tracker.
 */
package com.minelor.engine.utils.sdk;

import android.app.Activity;

import com.mobileapptracker.MobileAppTracker;

/**
 * Reports installs and sessions to the attribution (MAT) service.
 */
public class MobileAppTrackerManager {
    private static MobileAppTrackerManager instance = null;
    private MobileAppTracker mTracker = null;

    /**
     * Created on the first call and shared after that.
     */
    public static MobileAppTrackerManager getInstance() {
        if (instance == null) {
            instance = new MobileAppTrackerManager();
        }
        return instance;
    }

    public void init(Activity activity, String advertiserId, String conversionKey) {
        // Hands the tracker the application context, not the activity itself.
        mTracker = MobileAppTracker.init(activity.getApplicationContext(), advertiserId, conversionKey);
    }

    /** Reports that the player came back to the game: a new session. */
    public void reEngagement() {
        // Needs init first, else mTracker is null; the launch test expects one measured session
        // per start-up.
        mTracker.measureSession();
    }
}
