/*
 * Static device facts read through the published game activity, plus storage paths that start-up
 * fills. Screen sizes come from the display's real metrics, so they include the system bars.
 */
package com.minelor.engine.utils.system;

import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.minelor.engine.GameActivity;

/**
 * Device facts and the game's storage paths, which the game activity sets at start-up.
 */
public class DeviceInfo {
    // The height the game's art is laid out for; the screen's height over it scales text.
    private static final float DESIGN_HEIGHT = 640f;

    /**
     * Relative to external storage and starting with a slash, e.g.
     * "/minelor/<package>/AppOriginalData" in the tests; DataUtils deletes under it.
     */
    public static String APP_SUB_PATH = "";
    public static String DOC_SUB_PATH = "";
    public static String CACHES_SUB_PATH = "";
    public static String OBB_FILE_PATH = "";

    public static String getUdid() {
        // The device's ANDROID_ID setting; the crash test expects it in the reported event.
        return Settings.Secure.getString(GameActivity.gameActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    public static float getHeightScale() {
        // Example: a screen 1080 pixels high gives 1080 / 640 = 1.6875.
        return getScreenHeight() / DESIGN_HEIGHT;
    }

    public static boolean isSamsung() {
        // Compares the manufacturer ignoring case.
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    private static DisplayMetrics getDisplayMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics counts the whole display, system bars included, unlike getMetrics.
        GameActivity.gameActivity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }
}
