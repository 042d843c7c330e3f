/*
 * The start: plays Android's part in launching the game under Robolectric, which stands in for
 * the device. It sends the launcher intent to CustomGameActivity (create, start, resume, visible), answers
 * the start-up permission request (code 1) as a user who allows it, prints what start-up did and
 * the files it wrote, then finishes the activity. Run: mvn -q test-compile exec:exec@start
 */
package com.dalrovel.seagame;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.minelor.seagame.gplay.frontier.R;

import com.minelor.engine.utils.system.DeviceInfo;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("== launch " + launcher);
        ActivityController<CustomGameActivity> controller =
                Robolectric.buildActivity(CustomGameActivity.class, launcher).setup();
        CustomGameActivity activity = controller.get();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            System.out.println("== asked (code " + request.requestCode + "): " + Arrays.toString(request.requestedPermissions));
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            System.out.println("== allowed");
            // Android would deliver this callback itself after the user answers its dialog; here
            // it is called directly with every requested permission granted, so a refusal is never
            // tried.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        System.out.println("== started: " + activity.getString(R.string.app_name) + ", game layout holds "
                + activity.getGameLayout().getChildCount() + " view(s), GL view " + activity.mGLView);
        System.out.println("APP_SUB_PATH " + DeviceInfo.APP_SUB_PATH);
        System.out.println("DOC_SUB_PATH " + DeviceInfo.DOC_SUB_PATH);
        System.out.println("OBB_FILE_PATH " + DeviceInfo.OBB_FILE_PATH);
        for (File file : app.getFilesDir().listFiles()) {
            System.out.println("wrote " + file + " (" + file.length() + " bytes)");
        }
        controller.pause().stop().destroy();
        System.out.println("== finished");
    }
}
