/*
 * Keeps one activity for the Firebase side.
 */
package com.minelor.firebase;

import android.app.Activity;

/**
 * Keeps the main activity for the Firebase side.
 */
public class FirebaseInterface {
    /**
     * Each set replaces the last; the launch test expects the launched activity here.
     */
    private static Activity mMainActivity = null;

    public static void setMainActivity(Activity activity) {
        mMainActivity = activity;
    }
}
