/*
 * Robolectric tests that launch the concrete game activity through GameLauncher and check
 * start-up, permission answers, crash reporting, forced restart and its string settings. Results
 * are read from logs, toasts, started intents, files in the app's files folder and on emulated
 * external storage, and static fields. launch(true) starts with the start-up permissions granted;
 * launch(false) leaves them missing, which makes onCreate ask for them with code 1.
 */
package com.dalrovel.seagame;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.WindowManager;

import com.minelor.engine.GameActivity;
import com.minelor.engine.NativeEngine;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.system.DeviceInfo;
import com.minelor.firebase.FirebaseInterface;
import com.minelor.seagame.gplay.frontier.R;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomGameActivityTest {
    private static final String PACKAGE = "com.minelor.seagame.gplay.frontier";
    /**
     * Must match the start-up list in CommonUtils, in the same order, for the request check.
     */
    private static final String[] STARTUP = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static boolean logged(String tag, String text) {
        // True when any log line for the tag contains the text.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    private static File filesDir() {
        return RuntimeEnvironment.getApplication().getFilesDir();
    }

    private static File extractedAssets() {
        // Same folder that DataUtils builds from external storage and APP_SUB_PATH.
        return new File(Environment.getExternalStorageDirectory(), "/minelor/" + PACKAGE + "/AppOriginalData");
    }

    @Test
    public void firstLaunchWithPermissionsRunsWholeStartUp() throws Exception {
        // A nested file shows whether the whole extracted tree is removed, not only its top level.
        File leftOver = new File(extractedAssets(), "data/level1.dat");
        leftOver.getParentFile().mkdirs();
        leftOver.createNewFile();

        CustomGameActivity activity = GameLauncher.launch(true).get();

        assertEquals("Sea Game", GameActivity.APP_NAME);
        assertEquals("seagame", GameActivity.Game_Name);
        assertEquals("/minelor/" + PACKAGE + "/AppOriginalData", DeviceInfo.APP_SUB_PATH);
        assertEquals("/minelor/" + PACKAGE + "/Documents", DeviceInfo.DOC_SUB_PATH);
        // Example: storage root S gives S/Android/obb/<package>/main.1.<package>.obb, from the
        // canonical root path.
        String obb = Environment.getExternalStorageDirectory().getCanonicalPath() + "/Android/obb/" + PACKAGE
                + "/main.1." + PACKAGE + ".obb";
        assertEquals(obb, DeviceInfo.OBB_FILE_PATH);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertSame(activity.getGameLayout(), shadowOf(activity).getContentView());
        assertSame(activity.getGameLayout(), activity.mGLView.getParent());
        // The tracker must be set up with the advertiser id and conversion key before the session
        // is measured.
        assertTrue(logged("MobileAppTracker", "advertiser YOUR_MAT_ADVERTISER_ID key YOUR_MAT_CONVERSION_KEY"));
        assertTrue(logged("MobileAppTracker", "session 1 measured"));
        try (InputStream asset = activity.getAssets().open("cacert.pem")) {
            // The bundled certificate file is copied byte for byte into the files folder.
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(filesDir(), "cacert.pem").toPath()));
        }
        assertTrue(CommonUtils.useProductionTrackMode());
        assertTrue(CrashReport.getAppID().startsWith("YOUR_BUGLY_"));
        assertTrue(logged("ELvaChatServiceSdk", "init YOUR_AIHELP_APP_ID"));
        // No OBB exists under the test's storage, so a Flurry event reporting its path is
        // expected.
        assertTrue(logged("FlurryEvent", "Obb_Is_Not_Exisit {ObbPath=" + obb + "}: kFlurryEventRecorded"));
        // The marker written by the first launch; the next test creates it to act as a later
        // launch.
        assertTrue(new File(filesDir(), "makeFirstInstall.txt").exists());
        // The folder itself is removed, not only what is under it.
        assertFalse(extractedAssets().exists());
        assertSame(activity, ReflectionHelpers.getStaticField(FirebaseInterface.class, "mMainActivity"));
    }

    @Test
    public void laterDebuggableLaunchKeepsFilesAndPicksBuglyTestId() throws Exception {
        // With the marker present, start-up acts as a later launch and must keep both files below
        // as they are.
        new File(filesDir(), "makeFirstInstall.txt").createNewFile();
        Files.write(new File(filesDir(), "cacert.pem").toPath(), "old".getBytes());
        File extracted = new File(extractedAssets(), "level1.dat");
        extracted.getParentFile().mkdirs();
        extracted.createNewFile();
        // Marks the app debuggable, which makes useProductionTrackMode false.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;

        GameLauncher.launch(true);

        // The old certificate content shows no fresh copy was made.
        assertEquals("old", new String(Files.readAllBytes(new File(filesDir(), "cacert.pem").toPath())));
        assertTrue(extracted.exists());
        // Bugly starts once a process, so only the choice of its id can be seen here.
        assertFalse(CommonUtils.useProductionTrackMode());
    }

    @Test
    public void launchWithoutPermissionsAsksThenFinishesStartUpWhateverTheAnswer() {
        // Permissions missing, so start-up stops at the request.
        CustomGameActivity activity = GameLauncher.launch(false).get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(STARTUP, request.requestedPermissions);
        // No GL view and no certificate yet: the rest of start-up waits for the answer.
        assertNull(activity.mGLView);
        assertFalse(new File(filesDir(), "cacert.pem").exists());

        // Both denied, yet start-up still runs in full, as the checks below show.
        activity.onRequestPermissionsResult(1, STARTUP,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        assertSame(activity.getGameLayout(), activity.mGLView.getParent());
        assertTrue(new File(filesDir(), "cacert.pem").exists());
        assertTrue(logged("MobileAppTracker", "session 1 measured"));
    }

    @Test
    public void cameraAndAccountPermissionResults() throws Exception {
        CustomGameActivity activity = GameLauncher.launch(true).get();
        String goToSettings = activity.getString(R.string.go_to_open_permission);
        String[] camera = {Manifest.permission.CAMERA};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        int[] granted = {PackageManager.PERMISSION_GRANTED};

        // Code 2 is the camera request; a denial shows the go-to-settings toast.
        activity.onRequestPermissionsResult(2, camera, denied);
        assertEquals(goToSettings, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // An empty result, which comes when the request is cancelled, is also treated as denied.
        activity.onRequestPermissionsResult(2, camera, new int[0]);
        assertEquals(goToSettings, ShadowToast.getTextOfLatestToast());
        // A grant goes on to the capture started by CommonUtils.beginTakePhoto.
        activity.onRequestPermissionsResult(2, camera, granted);
        Intent photo = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.getAction());

        ShadowToast.reset();
        // Code 3 is the accounts request; a denial shows the same toast.
        activity.onRequestPermissionsResult(3, new String[]{Manifest.permission.GET_ACCOUNTS}, denied);
        assertEquals(goToSettings, ShadowToast.getTextOfLatestToast());
        // Cleared so the first recorded native call is the one from the grant.
        NativeEngine.calls.clear();
        activity.onRequestPermissionsResult(3, new String[]{Manifest.permission.GET_ACCOUNTS}, granted);
        // The event is queued to the GL thread, so the test polls up to 100 times 20 ms, about 2
        // seconds.
        for (int i = 0; i < 100 && NativeEngine.calls.isEmpty(); i++) {
            Thread.sleep(20);
        }
        // The engine gets the grantAccountCallback event with an empty parameter.
        assertEquals("onCustomEngineEvent grantAccountCallback ", NativeEngine.calls.get(0));
    }

    @Test
    public void uncaughtCrashIsReportedThroughBuglyToFlurry() throws Exception {
        GameLauncher.launch(true);
        RuntimeException crash = new RuntimeException("engine thread died");
        // A crash on a fresh thread reaches the default uncaught-exception handler that start-up
        // installed.
        Thread thread = new Thread(() -> {
            throw crash;
        });
        thread.start();
        // Waits at most 10 seconds so a hung thread cannot stall the run.
        thread.join(10000);

        assertTrue(GameLauncher.uncaught.contains(crash));
        // The crash is also logged to Flurry with the device id.
        assertTrue(logged("FlurryEvent", "Crash {UDID=" + DeviceInfo.getUdid() + "}: kFlurryEventRecorded"));
    }

    @Test
    public void forceRestartStartsNewTaskAndExitsWithZero() {
        CustomGameActivity activity = GameLauncher.launch(true).get();
        SecurityManager previous = System.getSecurityManager();
        int[] status = {-1};
        // Catches System.exit: the code is stored and a SecurityException stops the JVM from
        // exiting.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit stopped by the test");
            }
        });
        try {
            activity.ForceRestartGame();
        } catch (SecurityException expected) {
        } finally {
            // Put back in all cases so later tests exit normally.
            System.setSecurityManager(previous);
        }
        assertEquals(0, status[0]);
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomGameActivity.class.getName(), restart.getComponent().getClassName());
        // Both flags and no others: the restart opens a new task, clearing the old one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
    }

    @Test
    public void engineSettingsComeFromTheStrings() {
        CustomGameActivity activity = GameLauncher.launch(true).get();
        // Both values come from the app's string resources.
        assertEquals("seagame", activity.getProjectID());
        assertEquals("seagame_preferences", activity.getSharedPreferenceName());
    }
}
