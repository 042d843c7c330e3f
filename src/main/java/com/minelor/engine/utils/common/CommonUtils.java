/*
 * Static helpers that need the published game activity: the start-up permission check, asset and
 * build checks, photo capture and delivery of custom events to the native engine. Every method
 * reads GameActivity.gameActivity, so each works only once onCreate has set it. The two permission
 * methods are what onCreate uses to choose between starting at once and asking first.
 */
package com.minelor.engine.utils.common;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.MediaStore;

import com.minelor.engine.GameActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommonUtils {
    // The permissions start-up asks for, with request code 1.
    private static final String[] STARTUP_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Request code of the capture, which comes back through onActivityResult.
     */
    public static final int REQUEST_TAKE_PHOTO = 100;
    // The game data folder, when the APK carries it in its assets.
    private static final String GAME_DATA_FOLDER = "AppOriginalData";

    public static boolean isAllGranted() {
        // True only when no start-up permission is missing.
        return missingStartupPermissions().length == 0;
    }

    /**
     * Keeps the order of the start-up list; e.g. with only write storage denied the result is that
     * one name, and with all granted it is empty.
     */
    public static String[] missingStartupPermissions() {
        List<String> missing = new ArrayList<String>();
        for (String permission : STARTUP_PERMISSIONS) {
            if (GameActivity.gameActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }

    public static boolean bundleInAsset() {
        try {
            // Looks only at the top-level names in the assets; an IOException counts as the folder
            // being absent.
            return Arrays.asList(GameActivity.gameActivity.getAssets().list("")).contains(GAME_DATA_FOLDER);
        } catch (IOException e) {
            return false;
        }
    }

    /** Production tracking is for release builds, which are not debuggable. */
    public static boolean useProductionTrackMode() {
        // Any build marked debuggable counts as a test build; the tests flip this flag to see both
        // answers.
        return (GameActivity.gameActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }

    public static void beginTakePhoto() {
        // The result comes back to the activity's onActivityResult with REQUEST_TAKE_PHOTO.
        GameActivity.gameActivity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_TAKE_PHOTO);
    }

    /** Hands the event to the native engine on the game thread. */
    public static void onCustomEngineEvent(final String event, final String param) {
        // queueEvent runs the call on the GL thread, after this returns, so the GL view must
        // already exist; the tests poll for the result for that reason.
        GameActivity.gameActivity.mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeOnCustomEngineEvent(event, param);
            }
        });
    }

    private static native void nativeOnCustomEngineEvent(String event, String param);
}
