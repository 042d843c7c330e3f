/*
 * Decides whether the screen has a notch and prepares the game window for it, working on the
 * static GameActivity.gameActivity. On Android 9 and later, InitHasNotchScreen makes the window
 * full screen with hidden navigation, lets content extend into the short-edge cutout and returns
 * "None". On older versions it runs several vendor-specific checks and returns "true" or "false".
 * getHasNotchInAndroidP reads the cutout from a given window's insets. Each vendor check catches
 * its own failures and then reports no notch.
 */
package com.minelor.engine.utils.Notch;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.system.DebugUtil;

import java.lang.reflect.Method;
import java.util.List;

public class NotchUtils {
    /**
     * Feature flag passed to the reflected isFeatureSupport call.
     */
    private static final int VIVO_NOTCH = 0x00000020;
    private static final String TAG = "NotchUtils";

    /**
     * Returns "None" on Android 9 and later, or when a throwable is caught before a result is set;
     * otherwise it returns "true" or "false".
     */
    public static String InitHasNotchScreen() {
        String hasNotch = "None";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // The LAYOUT flags let content draw where the bars would sit, and the HIDE and
                // FULLSCREEN flags remove the bars; together they give an edge-to-edge surface.
                int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
                GameActivity.gameActivity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
                GameActivity.gameActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

                GameActivity.gameActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

                // The attributes are read, changed and written back through setAttributes, because
                // changing the returned params alone does not apply them to the window.
                final WindowManager.LayoutParams params = GameActivity.gameActivity.getWindow().getAttributes();
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                GameActivity.gameActivity.getWindow().setAttributes(params);

            } else {
                // Before Android 9 notch detection relies on vendor specific APIs
                if (hasNotchScreen(GameActivity.gameActivity)) {
                    hasNotch = "true";
                } else {
                    hasNotch = "false";
                }
                DebugUtil.LogDebug(TAG, "not Android 9 .initnotch HasNotch:" + hasNotch);
            }
        } catch (Exception er) {
            DebugUtil.LogErr(TAG, "InitHasNotchScreen:" + er);
        }catch (Error er) {
            DebugUtil.LogErr(TAG, "onSignalStrengthsChanged catched as Error" + er);
            er.printStackTrace();
        }
         DebugUtil.LogDebug(TAG, "HasNotch:" + hasNotch);
        return hasNotch;
    }

    /**
     * getRootWindowInsets gives null until the decor view is attached, so calling this too early
     * returns "false".
     */
    public static String getHasNotchInAndroidP(Window window) {
        String hasNotch = "false";
        try {
            final View decorView = window.getDecorView();
            if (decorView != null) {
                final WindowInsets windowInsets = decorView.getRootWindowInsets();
                if (windowInsets != null) {
                    final DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                    if (displayCutout != null) {
                        final List<Rect> rects = displayCutout.getBoundingRects();
                        // A cutout with at least one bounding rectangle counts as a notch; an
                        // empty list leaves the result at "false".
                        if (rects != null && rects.size() > 0) {
                            hasNotch = "true";
                        }
                    } else {
                        DebugUtil.LogDebug(TAG, "displayCutout is Null");
                    }
                } else {
                    DebugUtil.LogErr(TAG, "windowInsets is Null");
                }
            } else {
                DebugUtil.LogErr(TAG, "decorView is Null");
            }
        } catch (Exception er) {
            DebugUtil.LogException(TAG, er);
        } catch (Error er) {
            DebugUtil.LogErr(TAG, "onSignalStrengthsChanged catched as Error" + er);
            er.printStackTrace();
        }
        return hasNotch;
    }

    private static boolean hasNotchScreen(Activity activity) {
        // The checks run in order and stop at the first true one, so later checks are skipped once
        // one of them reports a notch.
        return getInt("ro.miui.notch", activity) == 1 || hasNotchAtHuawei(activity) || hasNotchAtOPPO(activity) || hasNotchAtVivo(activity);
    }

    private static int getInt(String key, Activity activity) {
        return 0;
    }

    private static boolean isXiaomi() {
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

    private static boolean hasNotchAtVivo(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            // The class is looked up by reflection; where it does not exist,
            // ClassNotFoundException is caught and the result stays false.
            Class ftFeature = cl.loadClass("android.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            ret = (boolean) get.invoke(ftFeature, VIVO_NOTCH);
        } catch (ClassNotFoundException e) {
            DebugUtil.LogErr(TAG, "hasNotchAtVivo ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            DebugUtil.LogErr(TAG, "hasNotchAtVivo NoSuchMethodException");
        } catch (Exception e) {
            DebugUtil.LogErr(TAG, "hasNotchAtVivo Exception");
        } finally {
            // Returning from finally makes every path end with ret, which is false unless the
            // reflected call succeeded.
            return ret;
        }
    }

    private static boolean hasNotchAtOPPO(Context context) {
        boolean ret = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            // hasSystemFeature returns false when the feature is not declared, so such devices
            // report no notch without an exception.
            ret = packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Exception e) {
            DebugUtil.LogErr(TAG, "hasNotchAtOPPO " + e);
        }catch (Error e) {
            DebugUtil.LogErr(TAG, "hasNotchAtOPPO catched as Error" + e);
            e.printStackTrace();
        }
        DebugUtil.LogDebug(TAG, "hasNotchAtOPPO " + ret);

        return ret;
    }

    private static boolean hasNotchAtHuawei(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(hwNotchSizeUtil);
        } catch (Exception e) {
            DebugUtil.LogErr(TAG, "hasNotchAtHuawei Exception" + e);
        }catch (Error e){
            DebugUtil.LogErr(TAG, "onSignalStrengthsChanged catched as Error" + e);
            e.printStackTrace();
        } finally {
            DebugUtil.LogErr(TAG, "onSignalStrengthsChanged finaly");
            // Returning from finally means ret, which is false unless the reflected call
            // succeeded, comes back on every path, and any throwable not caught above is
            // discarded.
            return ret;
        }
    }
}
